/*
 * Toolbar or menu action that saves the trace application view. Its enabled state is never stored:
 * isEnabled reads the view's dirty flag on each call, and a property listener fires an ENABLED
 * change whenever that flag changes.
 */
package org.welmevex.traceino.traceapplication.ui.view;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;

class SaveApplicationModelAction extends Action
{
   final TraceApplicationView view;

   SaveApplicationModelAction(TraceApplicationView view)
   {
      this.view = view;

      // Re-fire the enabled state whenever the view's dirty flag changes
      view.addPropertyListener(new IPropertyListener()
      {

         public void propertyChanged(Object source, int propId)
         {
            if (propId == IEditorPart.PROP_DIRTY)
            {
               boolean newState = isEnabled();
               // The old value is given as the negation of the new one, because the previous state
               // is never recorded.
               firePropertyChange(ENABLED, !newState, newState);
            }
         }
      });
   }

   @Override
   public void run()
   {
      // A NullProgressMonitor means the save reports no progress and cannot be cancelled from
      // here.
      view.doSave(new NullProgressMonitor());
   }

   @Override
   public boolean isEnabled()
   {
      return view.isDirty();
   }
}
