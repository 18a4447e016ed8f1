package org.welmevex.traceino.core.api.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.welmevex.traceino.core.api.util.TraceinoUtil;

/**
 * A model label provider that caches images on request.
 * 
 */
public class CachedModelLabelProvider extends DefaultModelLabelProvider {

  protected Map<String, Image> imageCache = new HashMap<String, Image>();

  /**
   * Creates a new cached model label provider.
   */
  public CachedModelLabelProvider() {
  }

  /**
   * This method returns the image instance stored under the key imageName or if
   * not present loads it from the icons package iconsPackage.
   * 
   * @param iconsPackage
   *          The folder containing the icons (relative package name)
   * @param imageName
   *          The name of the image to load
   * @return The loaded image or <code>null</code> if not found
   */
  protected Image getImageFromCache(String iconsPackage, String imageName, Class<?> caller) {
    // Keyed by imageName alone, so the same name under different iconsPackage or caller values
    // returns whichever image was cached first.
    if (!this.imageCache.containsKey(imageName)) {
      Image i = TraceinoUtil.getImage(iconsPackage + "/" + imageName, caller);
      // Failed loads are not cached, so a missing image is looked up again on every request.
      if (i != null) {
        this.imageCache.put(imageName, i);
      }
    }
    // To check if it has been loaded or not..
    if (!this.imageCache.containsKey(imageName)) {
      return null;
    }
    return this.imageCache.get(imageName);
  }

}
