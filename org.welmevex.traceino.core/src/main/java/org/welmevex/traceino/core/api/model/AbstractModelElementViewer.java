package org.welmevex.traceino.core.api.model;

import java.util.Observable;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.widgets.Composite;

/**
 * Observable base for viewers; observers are notified only when the selected element changes, not
 * on composite or content changes.
 */
public abstract class AbstractModelElementViewer extends Observable {

  /**
   * The file extension for which the viewer implementation can be registered
   * via the Eclipse.org extension registry.
   */
  public final static String PROP_FILE_EXTENSION = "fileExtension";

  private Composite composite = null;

  protected IModelLabelProvider labelProvider = null;

  protected EObject selectedElement = null;

  /**
   * Returns the label provider for the underlying model. If no specific model
   * label provider is specified it returns a {@link DefaultModelLabelProvider}
   * instance.
   * 
   * @return {@link IModelLabelProvider}, by default it returns an instance of
   *         {@link DefaultModelLabelProvider}
   */
  public IModelLabelProvider getLabelProvider() {
    // Lazily created and kept, so every later call returns the same provider instance unless a
    // subclass assigns another.
    if (labelProvider == null)
      labelProvider = new DefaultModelLabelProvider();
    return labelProvider;
  }

  /**
   * Method for optionally filtering displayed elements.
   * 
   * @param object
   *          The object to check against the filter. This might be any model
   *          type.
   * @return <code>true</code> if accepted, <code>false</code> if rejected.
   */
  public boolean filterObject(EObject object) {
    return true;
  }

  /**
   * Called whenever the viewer shall be created a available. Do <b>not call</b>
   * this method programmatically, it is called internally.
   */
  public abstract void createContents();

  /**
   * This method is called when a element of the underlying model should be
   * visualized by the viewer. The context is set by the element (its parent)
   * itself.
   * 
   * @param element
   *          The element to visualize.
   */
  public abstract void showElement(EObject element);

  protected Composite getComposite() {
    return composite;
  }

  public void setComposite(Composite composite) {
    this.composite = composite;
    // createContents runs on every call, so setting a composite twice builds the contents twice;
    // getComposite already returns the new composite inside createContents.
    createContents();
  }

  public void setSelectedElement(EObject selectedElement) {
    // Reference comparison: an equal but distinct EObject still counts as a change, and setting
    // null while already null notifies nothing.
    if (this.selectedElement != selectedElement) {
      this.selectedElement = selectedElement;
      _notifyObservers();
    }
  }

  public EObject getSelectedElement() {
    return selectedElement;
  }

  private void _notifyObservers() {
    // Observable only notifies after setChanged, so this call is required; clearChanged keeps the
    // flag from leaking into a later notifyObservers call.
    this.setChanged();
    this.notifyObservers();
    this.clearChanged();
  }

}
