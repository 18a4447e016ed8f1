package org.welmevex.traceino.core.api.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.welmevex.traceino.core.api.AbstractExtensionPointFactory;

/**
 * Factory for instantiating {@link AbstractModelElementViewer} implementation
 * instances.
 * 
 */
public class ModelElementViewerFactory extends AbstractExtensionPointFactory {

  /**
   * Key for a viewer that applies to every file extension; null extensions are mapped to it.
   */
  public final static String ANY_EXTENSION = "*";
  
  /**
   * The extension point ID to register model element viewer.
   */
  private static final String EXTENSION_POINT_ID = "org.welmevex.traceino.element.viewer";

  private static ModelElementViewerFactory _instance;

  private boolean extensionsLoaded = false;

  /**
   * Maps a file extension {@link String} instance to a model element viewer extension.
   */
  private final Map<String, IConfigurationElement> extension2ViewerMap = new HashMap<String, IConfigurationElement>();
  
  /**
   * Caches a model element viewer for a given extension for reuse.
   */
  private final Map<String, AbstractModelElementViewer> cachedViewer = new HashMap<String, AbstractModelElementViewer>();

  /**
   * Constructs a new ModelElementViewerFactory instance.
   */
  private ModelElementViewerFactory() {
  }

  /**
   * Returns the single instance of this type.
   * 
   * @return {@link ModelElementViewerFactory} instance.
   */
  public static ModelElementViewerFactory getInstance() {
    if (_instance == null) {
      _instance = new ModelElementViewerFactory();
      _instance.initialize();
    }
    return _instance;
  }

  /**
   * Called internally.
   */
  @Override
  protected void initialize() {
    super.initialize();
  }

  /**
   * Loads all available extensions from the extension registry.
   */
  private void loadExtensions() {
    if (extensionsLoaded) {
      return;
    }
    // Set before the loop, so if an element throws, the remaining extensions are not loaded on
    // later calls.
    extensionsLoaded = true;
    for (IExtension e : extensions) {
      for (IConfigurationElement c : e.getConfigurationElements()) {
        try {
          String fileExtension = c.getAttribute(AbstractModelElementViewer.PROP_FILE_EXTENSION);
          if (extension2ViewerMap.containsKey(fileExtension)) {
            System.err
                .println("Warning: Multiple model element viewer for file extension found.");
          }
          // On duplicate file extensions the last configuration element wins; a missing attribute
          // stores a null key.
          extension2ViewerMap.put(fileExtension, c);
        } catch (Exception ex) {
          throw new RuntimeException(ex);
        }
      }
    }
  }

  /**
   * Returns a label provider for the specified file extension. If no label
   * provider is registered a {@link RuntimeException} instance is thrown.
   * @param modelExtension The file extension for which to obtain an {@link IModelLabelProvider} for model elements
   * @throws RuntimeException If no viewer is available for the specified file extension
   * @return {@link IModelLabelProvider} instance using this factory.
   */
  public IModelLabelProvider getLabelProvider(String modelExtension) {
    if (modelExtension == null) {
      modelExtension = ANY_EXTENSION;
    }    
    // Caches one viewer per extension; createViewer throws rather than returning null, so the
    // check below is not reached with a missing key.
    if (!cachedViewer.containsKey(modelExtension)) {
      cachedViewer.put(modelExtension, createViewer(modelExtension));
    }
    if (!cachedViewer.containsKey(modelExtension)) {
      throw new RuntimeException("No model element viewer for model extension " + modelExtension + " available.");
    }
    return cachedViewer.get(modelExtension).getLabelProvider();
  }

  /**
   * Creates a new model element viewer instance for the specified file
   * extension. If no viewer is registered a {@link RuntimeException}
   * instance is thrown.
   * 
   * @param modelExtension
   *          The file extension for which to obtain an {@link AbstractModelElementViewer} instance.
   * @throws RuntimeException
   *           If no viewer is available for the specified file extension
   * @return {@link AbstractModelElementViewer} instance for the specified file extension.
   * @throws RuntimeException
   *           if component is not found or failed to initialize.
   */
  public AbstractModelElementViewer createViewer(String modelExtension) {
    AbstractModelElementViewer viewer = null;
    if (modelExtension == null) {
      modelExtension = ANY_EXTENSION;
    }

    Map<String, Object> props = new HashMap<String, Object>();
    props.put(AbstractModelElementViewer.PROP_FILE_EXTENSION, modelExtension);
    AbstractModelElementViewer regInstance = this.getAnyExplicitlyRegisteredImplementation(
        AbstractModelElementViewer.class, props);
    if (regInstance != null) {
      try {
        // A fresh instance of the registered class is made via its no-argument constructor; the
        // registered instance itself is not returned.
        viewer = regInstance.getClass().newInstance();
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    }
    if (viewer == null) {
      loadExtensions();
      IConfigurationElement cElement = null;
      // Lookup order: exact extension, then a registry "*" entry, then an explicitly registered
      // "*" viewer.
      if (extension2ViewerMap.containsKey(modelExtension)) {
        cElement = extension2ViewerMap.get(modelExtension);
      } else if (extension2ViewerMap.containsKey(ANY_EXTENSION)) {
        cElement = extension2ViewerMap.get(ANY_EXTENSION);
      } else {
        // Check for a general (any extension) label provider:
        props.put(AbstractModelElementViewer.PROP_FILE_EXTENSION, ANY_EXTENSION);
        AbstractModelElementViewer regGeneralInstance = this.getAnyExplicitlyRegisteredImplementation(
            AbstractModelElementViewer.class, props);
        if (regGeneralInstance != null) {
          try {
            viewer = regGeneralInstance.getClass().newInstance();
            // Returns directly, skipping the registry path below.
            return viewer;
          } catch (Exception ex) {
            throw new RuntimeException(ex);
          }
        }
      }
      if (cElement == null) {
        throw new RuntimeException("No model element viewer extension for model extension "
            + modelExtension + " available.");
      }
      try {
        // Instantiates the class named by the "viewerClass" attribute; failures become
        // RuntimeException.
        viewer = (AbstractModelElementViewer) cElement
            .createExecutableExtension("viewerClass");
      } catch (CoreException e) {
        throw new RuntimeException(e);
      }
    }
    if (viewer == null) {
      throw new RuntimeException("No model element viewer for model extension " + modelExtension
          + " available.");
    }
    return viewer;
  }

  @Override
  protected String getExtensionPointID() {
    return EXTENSION_POINT_ID;
  }

}
