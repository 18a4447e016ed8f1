package org.welmevex.traceino.core.api.model;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.graphics.Image;
import org.welmevex.model.tcore.TReference;
import org.welmevex.traceino.core.api.util.TraceinoUtil;

/**
 * The default implementation of a model label provider. It simply builds labels
 * for EObject instances.
 * 
 * 
 */
public class DefaultModelLabelProvider implements IModelLabelProvider {

  /**
   * The default container icon.
   */
  private static final Image IMAGE_CONTAINER = TraceinoUtil.getImage("/org/welmevex/traceino/core/icons/container.gif", DefaultModelLabelProvider.class);

  /**
   * The default non-container icon.
   */
  private static final Image IMAGE_ELEMENT = TraceinoUtil.getImage("/org/welmevex/traceino/core/icons/element.gif", DefaultModelLabelProvider.class);

  /**
   * Icons load once when the class initialises and are shared by all provider instances.
   */
  private static final Image IMAGE_TRACE = TraceinoUtil.getImage("/org/welmevex/traceino/core/icons/trace.gif", DefaultModelLabelProvider.class);

  /**
   * Constructs a new DefaultModelLabelProvider instance.
   */
  public DefaultModelLabelProvider() {
    super();
  }

  /**
   * Returns the default trace icon for traces, the default element icon for
   * elements without contents and the default container icon otherwise.
   * 
   * @param element The EObject to display.
   * @return An {@link Image} instance.
   */
  @Override
  public Image getImage(EObject element) {
    // Trace check comes first, so a trace with contents still shows the trace icon rather than the
    // container icon.
    if (TraceinoUtil.isTrace(element)) {
      return IMAGE_TRACE;
      
      
    } else if (element.eContents().isEmpty()) {
      return IMAGE_ELEMENT;
    }
    return IMAGE_CONTAINER;
  }

  @Override
  public String getLabel(EObject element, Map<String, Object> options) {
    // Null is handled before options is read, so a null element with null options still returns
    // "n/a".
    if (element == null) {
      return "n/a";
    }
    if (TraceinoUtil.isTrace(element)) {
      return "Trace " + element.eClass().getName();
    }
    if (element instanceof TReference) {
      // A reference scope 
      return TraceinoUtil.createPluralLabel(((TReference) element).getName(), true) + " (Trace Reference: " + TraceinoUtil.getElementLabelReflectively(element, false, false) + ")";
    }
    // options must not be null for ordinary elements; a missing or non-Boolean value leaves the
    // type out.
    boolean includeType = Boolean.TRUE.equals(options.get(IModelLabelProvider.OPTION_INCLUDE_ELEMENT_TYPE));
    return TraceinoUtil.getElementLabelReflectively(element, includeType, true);
  }

  @Override
  public String getQualifiedName(EObject element, Map<String, Object> options) {
    return getLabel(element, options);
  }

  protected static EObject getReferencedObject(String referenceName, EObject element) {
    EStructuralFeature feature = element.eClass().getEStructuralFeature(referenceName);
    // The null check comes after the feature lookup, so it does not guard that lookup;
    // non-reference features yield null.
    if ((referenceName != null) && (feature instanceof EReference)) {
      return (EObject) element.eGet(feature);
    }
    return null;
  }

  protected static Object getProperty(String propertyName, EObject element) {
    EStructuralFeature feature = element.eClass().getEStructuralFeature(propertyName);
    if ((propertyName != null) && (feature instanceof EAttribute)) {
      return element.eGet(feature);
    }
    return null;
  }

  protected static boolean isInstanceOf(String className, EObject element) {
    // Compares the simple class name only, exactly, with no supertype check.
    return element.eClass().getName().equals(className);
  }

}
