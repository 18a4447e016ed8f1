/*
 * Supplies a tree viewer with the content of a trace model application. Its trace applications are
 * the roots. Each trace application's children are its description and constraint properties
 * followed by its trace reference applications, and each of those has its direction and constraint
 * properties as children. Property descriptors are cached per owner and the cache is cleared
 * whenever the input changes. getParent reverses both steps: a descriptor leads to its owner and a
 * model element to its container.
 */
package org.welmevex.traceino.traceapplication.ui.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import traceapplication.TraceApplication;
import traceapplication.TraceModelApplication;
import traceapplication.TraceReferenceApplication;

/**
 * Tree of a trace application model: its trace applications, each with its description and
 * constraint properties and its trace reference applications, which show their direction and
 * constraint properties.
 */
public class TraceApplicationTreeContentProvider implements ITreeContentProvider
{
   /**
    * The property descriptors handed out per owner, kept so that the viewer finds the same elements
    * again after a refresh.
    */
   private final Map<EObject, ApplicationPropertyDescriptor[]> properties = new HashMap<EObject, ApplicationPropertyDescriptor[]>();

   /**
    * Only a TraceModelApplication has roots; any other input, null included, gives an empty tree.
    */
   public Object[] getElements(Object inputElement)
   {
      if (inputElement instanceof TraceModelApplication)
      {
         return ((TraceModelApplication) inputElement).getTraceApplications().toArray();
      }
      return new Object[0];
   }

   public Object[] getChildren(Object parentElement)
   {
      List<Object> children = new ArrayList<Object>();
      if (parentElement instanceof TraceApplication)
      {
         TraceApplication trace = (TraceApplication) parentElement;
         // The two property descriptors come before the reference applications.
         children.addAll(List.of(getProperties(trace, "description", "Description")));
         children.addAll(trace.getTraceReferenceApplications());
      }
      else if (parentElement instanceof TraceReferenceApplication)
      {
         children.addAll(List.of(getProperties((EObject) parentElement, "direction", "Direction")));
      }
      return children.toArray();
   }

   /**
    * Creates the pair of descriptors once per owner: the named property first, then "constraint".
    * Later calls return the same array, so repeated getChildren calls give identical elements.
    */
   private ApplicationPropertyDescriptor[] getProperties(EObject owner, String name, String label)
   {
      ApplicationPropertyDescriptor[] descriptors = properties.get(owner);
      if (descriptors == null)
      {
         descriptors = new ApplicationPropertyDescriptor[] { new ApplicationPropertyDescriptor(owner, name, label),
               new ApplicationPropertyDescriptor(owner, "constraint", "Constraint") };
         properties.put(owner, descriptors);
      }
      return descriptors;
   }

   /**
    * A descriptor's parent is its owner, matching how getChildren placed it.
    */
   public Object getParent(Object element)
   {
      if (element instanceof ApplicationPropertyDescriptor)
      {
         return ((ApplicationPropertyDescriptor) element).getOwner();
      }
      if (element instanceof EObject)
      {
         return ((EObject) element).eContainer();
      }
      return null;
   }

   public boolean hasChildren(Object element)
   {
      // Answers true for these two types without checking, since getChildren always gives each of
      // them two descriptors, even when there are no reference applications.
      return element instanceof TraceApplication || element instanceof TraceReferenceApplication;
   }

   public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
   {
      // Drops the descriptors of the old input, so a new model gets fresh descriptors.
      properties.clear();
   }
}
