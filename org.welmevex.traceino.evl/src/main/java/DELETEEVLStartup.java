import org.eclipse.ui.IStartup;

public class DELETEEVLStartup implements IStartup {

	@Override
	public void earlyStartup() {
	}
	
}
