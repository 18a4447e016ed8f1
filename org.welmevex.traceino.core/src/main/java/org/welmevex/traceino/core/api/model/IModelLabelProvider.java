package org.welmevex.traceino.core.api.model;

import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.graphics.Image;

/**
 * The interface for model label provider. A model label provider displays
 * (textual) information for EObject types.
 * 
 */
public interface IModelLabelProvider {

  /**
   * Option of the {@link IModelLabelProvider#getLabel(EObject, Map)} Method
   * flagging that the element type name shall be included in the returned
   * label.
   */
  public static final String OPTION_INCLUDE_ELEMENT_TYPE = "includeType";

  /**
   * The maximum length of a textual label (gui hint).
   */
  public final static int MAX_LABEL_LENGTH = 50;

  /**
   * The method to obtain an appropriate image for the EObject instance.
   * 
   * @param element The EObject to display.
   * @return An {@link Image} instance.
   */
  public Image getImage(EObject element);

  /**
   * The method to obtain an appropriate label for the EObject instance.
   * 
   * @param element The EObject to display.
   * @param options Optional and additional label parameters for the label provider.
   * @return A language-specific textual description of the EObject instance.
   */
  public String getLabel(EObject element, Map<String, Object> options);
  
  
  /**
   * The same as {@link #getLabel(EObject, Map)} but with qualified names (URIs)
   * where reasonable.
   * 
   * @param element The EObject to display.
   * @param options Optional and additional label parameters for the label provider.
   * @return A fully-qualified textual description of the element including the container location in URI format
   */
  public String getQualifiedName(EObject element, Map<String, Object> options);

}
