package org.welmevex.traceino.core.api.editor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.welmevex.traceino.core.ImplementationRegistration;
import org.welmevex.traceino.core.api.AbstractExtensionPointFactory;

public class ToolAdapterFactory extends AbstractExtensionPointFactory {
	
	private static final String EXTENSION_POINT_ID = "org.welmevex.traceino.tool.adapter";

	private static ToolAdapterFactory _instance;
	
	private Map<String, AbstractModelEditor> modelEditors = null;
	
	private ToolAdapterFactory() {
		modelEditors = new HashMap<String, AbstractModelEditor>();
	}

	public static ToolAdapterFactory getInstance() {
		if (_instance == null) {
            _instance = new ToolAdapterFactory();
            _instance.initialize();
        }
		return _instance;
	}
	
    private void loadExtension() {
		for (IExtension element : extensions) {
		    for (IConfigurationElement c : element.getConfigurationElements()) {
		    	try {
					String toolName = c.getAttribute(AbstractModelEditor.PROP_TOOL_NAME);
		    		// The first element found for a tool name is kept and later ones are only
		    		// reported, the opposite of the browser factory.
		    		if (!modelEditors.containsKey(toolName)) {
		    			AbstractModelEditor modelEditor = (AbstractModelEditor) c.createExecutableExtension("modelEditorClass");
		    			modelEditors.put(toolName, modelEditor);
		    			System.out.println("Registered model editor for: " + c.getAttribute(AbstractModelEditor.PROP_TOOL_NAME));
		    		} else {
		    			System.err.println("Warning: Multiple model editors for tool " + toolName + 
		    					" registered. Using " + modelEditors.get(toolName).getClass().getName() + ".");
		    		}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
	    	}
	    }
    }

    /** 
     * Collects the explicitly registered model editors under their <code>toolName</code> property;
     * if there are none, reads each extension point configuration element and creates a new 
     * AbstractModelEditor with the class specified by the <code>modelEditorClass</code> attribute, 
     * stored in the <code>modelEditors</code> map under the <code>toolName</code> attribute.
     * 
     * @return Mapping [tool name -> implementation of AbstractModelEditor for this tool]
     */
    public Map<String, AbstractModelEditor> getInstalledModelEditors() {
    	// The map is filled only once; later registrations are not picked up after it holds
    	// anything.
    	if (modelEditors.isEmpty()) {
    		// 1.) try to access explicitly registered extensions
            Set<AbstractModelEditor> editors = getAllExplicitlyRegisteredImplementations(
            		AbstractModelEditor.class);
            // Explicit registrations stop the extension point from being read at all, even for
            // tools they do not cover.
            if (!editors.isEmpty()) {
                for (AbstractModelEditor editor : editors) {
                    // Matches by identity to recover the properties of the registration; an editor
                    // without a toolName is left out.
                    for (ImplementationRegistration reg : registeredImplementations) {
                        if (reg.getInstance() == editor) {
                            String toolName = (String) reg.getProperty(AbstractModelEditor.PROP_TOOL_NAME);
                            if (toolName != null) {
                                modelEditors.put(toolName, editor);
                                break;
                            }
                        }
                    }
                }
            } else { // 2.) try to access using extension point
    		    loadExtension();
            }
    	}
    	return modelEditors;
    }
    
    @Override
    protected String getExtensionPointID() {
        return EXTENSION_POINT_ID;
    }
}
