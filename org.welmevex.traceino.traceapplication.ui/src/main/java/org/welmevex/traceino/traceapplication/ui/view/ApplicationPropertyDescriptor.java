/*
 * Holds an EMF model object together with a property name and a display label; all three are set
 * once in the constructor and only read back through getters.
 */
package org.welmevex.traceino.traceapplication.ui.view;

import org.eclipse.emf.ecore.EObject;

public class ApplicationPropertyDescriptor
{
   private EObject owner;
   private String name, label;
  
   public ApplicationPropertyDescriptor(EObject owner, String name, String label)
   {
      this.owner = owner;
      this.name = name;
      this.label = label;
   }

   public EObject getOwner()
   {
      return owner;
   }

   public String getName()
   {
      return name;
   }

   public String getLabel()
   {
      return label;
   }
}
