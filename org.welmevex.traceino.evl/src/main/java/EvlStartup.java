/*
 * Hooks the plugin into workbench early startup; the callback runs no code.
 */
import org.eclipse.ui.IStartup;

public class EvlStartup implements IStartup {

	@Override
	public void earlyStartup() {
	}
	
}
