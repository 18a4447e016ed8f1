/*
 * Dialog that collects a parent trace direction and a name for a new direction. createDialogArea
 * builds a read-only combo of the supplied directions and a name field, and their listeners write
 * the parentDirection and name fields and then call checkComplete, which enables OK only when both
 * are set. JFace creates the dialog area before the button bar, so the first combo selection
 * happens while okButton is still null. Callers read getParentDirection and getName once the
 * dialog has closed.
 */
package org.welmevex.traceino.traceapplication.ui.view;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import traceapplication.TraceDirection;

public class NewTraceDirectionDialog extends TitleAreaDialog
{
   /**
    * Shown in the title area at open and stays there, since name errors go through setErrorMessage
    * instead of replacing it.
    */
   private final static String DEFAULT_MESSAGE = "Define the Direction's Properties";
   
   private TraceDirection parentDirection;
   private String name;
   private List<TraceDirection> availableDirections;

   private Button okButton;


   /**
    * The list is kept by reference and used as the combo's input, so it must be non-null when the
    * dialog area is built.
    */
   public NewTraceDirectionDialog(Shell parentShell, List<TraceDirection> availableDirections)
   {
      super(parentShell);
      this.availableDirections = availableDirections;
   }

   @Override
   protected Control createContents(Composite parent)
   {
      Control contents = super.createContents(parent);

      getShell().setText("Traceino");
      setTitle("New Trace Direction");
      setMessage(DEFAULT_MESSAGE, IMessageProvider.INFORMATION);
      return contents;
   }

   @Override
   protected Point getInitialSize()
   {
      // Fixes the width at 400 pixels and lets the height follow what the contents need.
      return getShell().computeSize(400, SWT.DEFAULT, true);
   }

   @Override
   protected Control createDialogArea(Composite parent)
   {
      Composite dialogArea = (Composite) super.createDialogArea(parent);

      // A single GridData instance may be set on only one control, so this one is used for the
      // composite alone.
      GridData fillBothLayoutData = new GridData();
      fillBothLayoutData.grabExcessHorizontalSpace = true;
      fillBothLayoutData.grabExcessVerticalSpace = true;
      fillBothLayoutData.horizontalAlignment = GridData.FILL;
      fillBothLayoutData.verticalAlignment = GridData.FILL;

      Composite composite = new Composite(dialogArea, SWT.NONE);
      composite.setLayout(new GridLayout(2, false));
      composite.setLayoutData(fillBothLayoutData);

      Label parentDirectionLabel = new Label(composite, SWT.NONE);
      parentDirectionLabel.setText("Parent Direction:");
      final ComboViewer directionComboViewer = new ComboViewer(composite, SWT.READ_ONLY);
      directionComboViewer.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
      directionComboViewer.setContentProvider(ArrayContentProvider.getInstance());
      // Indents each entry by its depth in the parent chain, so a tree of directions can be read
      // in a flat combo.
      directionComboViewer.setLabelProvider(new LabelProvider()
      {
         @Override
         public String getText(Object element)
         {
            if (element instanceof EObject)
            {
               TraceDirection direction = (TraceDirection) element;
               // Walks up getParentDirection until null; for example, a direction with a parent
               // and a grandparent gets a count of 2.
               int parentCount = 0;
               TraceDirection parentDirection = direction.getParentDirection();
               while(parentDirection != null){
                  parentDirection = parentDirection.getParentDirection();
                  parentCount++;
               }
               // The char array holds parentCount NUL characters, and each becomes two spaces, so
               // a depth of 2 gives a four-space prefix.
               return new String(new char[parentCount]).replace("\0", "  ") + direction.getName();
            }
            return super.getText(element);
         }
      });
      directionComboViewer.addSelectionChangedListener(new ISelectionChangedListener()
      {
         @Override
         public void selectionChanged(SelectionChangedEvent event)
         {
            ISelection selection = event.getSelection();
            if (selection instanceof IStructuredSelection)
            {
               IStructuredSelection structSelection = (IStructuredSelection) selection;
               // An empty selection keeps the previous parentDirection instead of clearing it, but
               // still rechecks the OK state.
               if (!structSelection.isEmpty())
               {
                  TraceDirection selectedDirection = (TraceDirection) structSelection.getFirstElement();
                  parentDirection = selectedDirection;
               }
               checkComplete();
            }
         }
      });
      directionComboViewer.setInput(availableDirections);
      // With no directions nothing is selected, parentDirection stays null, and OK cannot become
      // enabled.
      if (!availableDirections.isEmpty())
      {
         // setSelection notifies the listener above, so the first entry becomes parentDirection
         // before the user touches the combo.
         directionComboViewer.setSelection(new StructuredSelection(availableDirections.get(0)));
      }

      Label nameLabel = new Label(composite, SWT.NONE);
      nameLabel.setText("Name:");
      final Text nameInput = new Text(composite, SWT.BORDER);
      nameInput.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
      nameInput.addKeyListener(new KeyAdapter()
      {
         @Override
         public void keyReleased(KeyEvent e)
         {
            String value = nameInput.getText();
            // Input that is only whitespace counts as empty, but a valid value is stored
            // untrimmed, so "  up " is kept as "  up ".
            if (!"".equals(value.trim()))
            {
               NewTraceDirectionDialog.this.name = value;
               NewTraceDirectionDialog.this.setErrorMessage(null);
            }
            else
            {
               NewTraceDirectionDialog.this.name = null;
               NewTraceDirectionDialog.this.setErrorMessage("The direction's name should not be empty");
            }
            checkComplete();
         }
      });

      return composite;
   }

   private void checkComplete()
   {
      // checkComplete runs from the initial combo selection before createButtonsForButtonBar has
      // assigned okButton, so a null button has to be skipped there.
      if (okButton != null)
      {
         okButton.setEnabled(name != null && parentDirection != null);
      }
   }

   @Override
   protected void createButtonsForButtonBar(Composite parent)
   {
      okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
      // Starts disabled because name is null until the user types a non-blank value.
      okButton.setEnabled(false);
      createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
   }

   /**
    * The result is meaningful only after OK, since the fields follow the widgets live and are not
    * reset on cancel.
    */
   public TraceDirection getParentDirection()
   {
      return parentDirection;
   }

   public String getName()
   {
      return name;
   }
}
