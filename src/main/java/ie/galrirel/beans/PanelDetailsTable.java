/*
 * A Swing panel that pairs a table with New, Edit, Delete and Role buttons, shown as a text column
 * (panelBig) or a compact icon column (panelSmall). Button clicks, table clicks and dropped text
 * become ActionEvents with string commands, sent to the one listener that addActionListener
 * allows. A selection listener and a model listener keep button enablement and table focusability
 * in step with the rows and the selection. setModel moves the model listener to the new model and
 * installs a row sorter, so selected view rows are converted to model rows before events are
 * built. For EDIT and DELETE, the event source becomes the selected row's shadow value when the
 * model provides one.
 */
package ie.galrirel.beans;

import ie.galrirel.JData.Helper;
import ie.galrirel.common.BeanTableModel;
import ie.galrirel.common.DCSTableModel;
import ie.galrirel.common.TableModelFromTable;
import ie.galrirel.common.TableSorter;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * The panel is itself the selection listener registered in the constructor, so each selection
 * change re-runs updateButtonStatus.
 */
public class PanelDetailsTable extends javax.swing.JPanel
implements javax.swing.event.ListSelectionListener
{
	public PanelDetailsTable()
	{
		// Must run first: every widget field is null until initComponents creates it.
		initComponents();
		
		// Listen for checking status of buttons
		tblDetails.getSelectionModel().addListSelectionListener(this);
		// This attaches to the initial empty DefaultTableModel; setModel later removes it from
		// each old model and adds it to the new one.
		tblDetails.getModel().addTableModelListener(thisTableModelListener);
		// JTable fires a "model" property change whenever its model is replaced, including through
		// getTable().setModel, so focusability is recomputed even when setModel here is bypassed.
		tblDetails.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				if (e.getPropertyName().equalsIgnoreCase("MODEL"))
				{
					setTableFocusability();
				}
			}
		});

		// With auto-creation on, JTable builds a fresh TableRowSorter every time its model
		// changes, which setModel relies on when sort keys are given.
		tblDetails.setAutoCreateRowSorter(true);
		
		// At this point the model is empty with no selection, so Edit, Delete and Role start
		// disabled and the table starts unfocusable.
		updateButtonStatus();
		setTableFocusability();
		
		

		// make the Role button invisible by default as very few tables have roles
		btnRole.setVisible(false);
		// make small buttons invisible by default
		panelSmall.setVisible(false);
		
		// Only plain-text drops are accepted; any other flavor is rejected without an event.
		jScrollPane1.setDropTarget(new DropTarget()
		{
			public synchronized void drop(DropTargetDropEvent dtde)
			{
				try
				{
					Transferable t = dtde.getTransferable();
					if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor))
					{
						// The drop must be accepted before its data is read; completion is
						// reported before the event fires, so listener work runs after the drag
						// source is told the drop succeeded.
						dtde.acceptDrop(dtde.getDropAction());
						String s = (String) t.getTransferData(DataFlavor.stringFlavor);
						System.out.println(" drop text = " + s);
						dtde.dropComplete(true);
						
						// Dropping the text 42 fires command "DROP 42" with the panel as source,
						// since only EDIT and DELETE change the source.
						fireActionEvent("DROP "+ s);
					}
					else
					{
						dtde.rejectDrop();
					}
				}
				catch (IOException ex)
				{
					// A failed read reports an unsuccessful drop and fires nothing.
					dtde.dropComplete(false);
				}
				catch (UnsupportedFlavorException ex)
				{
					dtde.dropComplete(false);
				}

			}
		});
		
	}

	/**
	 * Only the three text buttons are affected; the icon-only buttons keep the icons set in
	 * initComponents.
	 */
	public void setIconsVisible(final boolean iconsVisible)
	{
		if (iconsVisible)
		{
			btnNew.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/New16.gif")));
			btnEdit.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Edit16.gif")));
			btnDelete.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Delete16.gif")));
		}
		else
		{
			btnNew.setIcon(null);
			btnEdit.setIcon(null);
			btnDelete.setIcon(null);
		}
	}
	
	public void setIconsOnly(final boolean iconsOnly)
	{
		// Exactly one of the two button columns is visible after this call.
		panelSmall.setVisible(iconsOnly);
		panelBig.setVisible(!iconsOnly);
	}
	
	public boolean getIconsOnly()
	{
		return panelSmall.isVisible();
	}

	/**
	 * Gates the New, Edit, Delete and Role enabled state and the double-click event.
	 */
	private boolean editable = true;
	/**
	 * When false the table is never focusable; when true its row count decides.
	 */
	private boolean tableFocusable = true;
	
	/**
	 * Held in a field so the same instance can be removed from the old model in setModel.
	 */
	private TableModelListener thisTableModelListener = new ThisTableModelListener();
	/**
	 * Defaults to EDIT, so a double-click goes through the same shadow-value source lookup as the
	 * Edit button.
	 */
	private String defaultDoubleClickEvent = "EDIT";
	 
	/**
	 * Rows added or removed change whether a valid selection and any rows exist, so buttons and
	 * focus are re-evaluated.
	 */
	class ThisTableModelListener implements TableModelListener
	{
		public void tableChanged(TableModelEvent e)
		{
			updateButtonStatus();
			setTableFocusability();
		}
	}
	
	/**
	 * The table starts with an empty model of one blank-named column; buttons are made unfocusable
	 * so keyboard focus stays on the table until updateButtonStatus enables them. Both button
	 * columns sit in jPanel3 on the east side, each a one-column grid.
	 */
	private void initComponents()// GEN-BEGIN:initComponents
	{
		popup = new javax.swing.JPopupMenu();
		jScrollPane1 = new javax.swing.JScrollPane();
		tblDetails = new javax.swing.JTable();
		jPanel3 = new javax.swing.JPanel();
		panelSmall = new javax.swing.JPanel();
		btnNewIcon = new javax.swing.JButton();
		btnDeleteIcon = new javax.swing.JButton();
		btnEditIcon = new javax.swing.JButton();
		panelBig = new javax.swing.JPanel();
		btnNew = new javax.swing.JButton();
		btnEdit = new javax.swing.JButton();
		btnDelete = new javax.swing.JButton();
		btnRole = new javax.swing.JButton();

		setPreferredSize(new java.awt.Dimension(560, 404));
		setLayout(new java.awt.BorderLayout());

		jScrollPane1.setFocusable(false);
		tblDetails.setModel(new javax.swing.table.DefaultTableModel(
				new Object[0][],
				new String[]
					{ " " }));
		tblDetails.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(java.awt.event.MouseEvent evt)
			{
				tblDetailsMouseClicked(evt);
			}
		});

		jScrollPane1.setViewportView(tblDetails);

		add(jScrollPane1, java.awt.BorderLayout.CENTER);

		panelSmall.setLayout(new java.awt.GridLayout(0, 1));

		btnNewIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ie/galrirel/icons/16x16/shadow/document_new.png")));
		btnNewIcon.setText("New");
		btnNewIcon.setToolTipText("Create a New Item");
		btnNewIcon.setFocusable(false);
		btnNewIcon.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		btnNewIcon.setMargin(new java.awt.Insets(0, 0, 0, 0));
		btnNewIcon.setMaximumSize(new java.awt.Dimension(22, 20));
		btnNewIcon.setMinimumSize(new java.awt.Dimension(22, 20));
		btnNewIcon.setPreferredSize(new java.awt.Dimension(22, 20));
		btnNewIcon.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				btnNewIconActionPerformed(evt);
			}
		});

		panelSmall.add(btnNewIcon);

		btnDeleteIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ie/galrirel/icons/16x16/shadow/document_delete.png")));
		btnDeleteIcon.setToolTipText("Delete Selected Item");
		btnDeleteIcon.setFocusable(false);
		btnDeleteIcon.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		btnDeleteIcon.setMargin(new java.awt.Insets(0, 0, 0, 0));
		btnDeleteIcon.setMaximumSize(new java.awt.Dimension(22, 20));
		btnDeleteIcon.setMinimumSize(new java.awt.Dimension(22, 20));
		btnDeleteIcon.setPreferredSize(new java.awt.Dimension(22, 20));
		btnDeleteIcon.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				btnDeleteIconActionPerformed(evt);
			}
		});

		panelSmall.add(btnDeleteIcon);

		btnEditIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ie/galrirel/icons/16x16/shadow/document_edit.png")));
		btnEditIcon.setText("Edit");
		btnEditIcon.setToolTipText("Edit Selected Item");
		btnEditIcon.setFocusable(false);
		btnEditIcon.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		btnEditIcon.setMargin(new java.awt.Insets(0, 1, 0, 0));
		btnEditIcon.setMaximumSize(new java.awt.Dimension(22, 20));
		btnEditIcon.setMinimumSize(new java.awt.Dimension(22, 20));
		btnEditIcon.setPreferredSize(new java.awt.Dimension(22, 20));
		btnEditIcon.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				btnEditIconActionPerformed(evt);
			}
		});

		panelSmall.add(btnEditIcon);

		jPanel3.add(panelSmall);

		panelBig.setLayout(new java.awt.GridLayout(0, 1));

		btnNew.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ie/galrirel/icons/16x16/shadow/document_new.png")));
		btnNew.setText("New");
		btnNew.setToolTipText("Create a New Item");
		btnNew.setFocusable(false);
		btnNew.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		btnNew.setMargin(new java.awt.Insets(2, 2, 3, 2));
		btnNew.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				btnNewActionPerformed(evt);
			}
		});

		panelBig.add(btnNew);

		btnEdit.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ie/galrirel/icons/16x16/shadow/document_edit.png")));
		btnEdit.setText("Edit");
		btnEdit.setToolTipText("Edit Selected Item");
		btnEdit.setFocusable(false);
		btnEdit.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		btnEdit.setMargin(new java.awt.Insets(2, 3, 3, 2));
		btnEdit.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				btnEditActionPerformed(evt);
			}
		});

		panelBig.add(btnEdit);

		btnDelete.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ie/galrirel/icons/16x16/shadow/document_delete.png")));
		btnDelete.setText("Delete");

		btnDelete.setToolTipText("Delete Selected Item");
		// Starts disabled; the constructor's updateButtonStatus call re-evaluates it anyway.
		btnDelete.setEnabled(false);
		btnDelete.setFocusable(false);
		btnDelete.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		btnDelete.setMargin(new java.awt.Insets(2, 2, 3, 2));
		btnDelete.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				btnDeleteActionPerformed(evt);
			}
		});

		panelBig.add(btnDelete);

		btnRole.setText("Role");
		btnRole.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				btnRoleActionPerformed(evt);
			}
		});

		panelBig.add(btnRole);

		jPanel3.add(panelBig);

		add(jPanel3, java.awt.BorderLayout.EAST);

	}// GEN-END:initComponents

	/**
	 * Text and icon buttons map to the same commands, so listeners need not know which column was
	 * clicked.
	 */
	private void btnDeleteActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_btnDeleteActionPerformed
	{
		fireActionEvent("DELETE");
	}// GEN-LAST:event_btnDeleteActionPerformed

	private void btnEditActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_btnEditActionPerformed
	{
		fireActionEvent("EDIT");
	}// GEN-LAST:event_btnEditActionPerformed

	private void btnNewActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_btnNewActionPerformed
	{
		fireActionEvent("NEW");
	}// GEN-LAST:event_btnNewActionPerformed

	private void tblDetailsMouseClicked(java.awt.event.MouseEvent evt)// GEN-FIRST:event_tblDetailsMouseClicked
	{
		// Shows the popup at the click point; items are added by callers through getPopup.
		if (evt.getButton() == java.awt.event.MouseEvent.BUTTON3)
		{
			// Just shows context menu, never menu item actioned.
			popup.show(tblDetails, evt.getX(), evt.getY());
		}

		// Hiding Edit disables it, so hiding Edit also blocks the double-click event, whatever
		// command it is set to.
		if (evt.getButton() == java.awt.event.MouseEvent.BUTTON1 && evt.getClickCount() == 2 && editable && btnEdit.isEnabled() && getSelectedRow() != -1)
		{
			fireActionEvent(defaultDoubleClickEvent);
		}

		// The first click of a double-click arrives with a count of one, so a double-click also
		// fires SELECTED_TASK before the double-click command.
		if (evt.getButton() == java.awt.event.MouseEvent.BUTTON1 && evt.getClickCount() == 1 
			&& this.getModel() instanceof BeanTableModel)
		{
			// The bean of the selected model row becomes the event source, letting the listener
			// read the row without a lookup.
			Object obj = ((BeanTableModel)this.getModel()).getBean(this.getSelectedRow());
			ActionEvent e = new ActionEvent(obj,ActionEvent.ACTION_PERFORMED,"SELECTED_TASK");
			fireActionEvent(e);
		}
	}// GEN-LAST:event_tblDetailsMouseClicked

	private void btnDeleteIconActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_btnDeleteIconActionPerformed
	{
		fireActionEvent("DELETE");
	}// GEN-LAST:event_btnDeleteIconActionPerformed

	private void btnEditIconActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_btnEditIconActionPerformed
	{
		fireActionEvent("EDIT");
	}// GEN-LAST:event_btnEditIconActionPerformed

	private void btnNewIconActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_btnNewIconActionPerformed
	{
		fireActionEvent("NEW");
	}// GEN-LAST:event_btnNewIconActionPerformed

	private void btnRoleActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_btnRoleActionPerformed
	{
		// Role sends "ROLES" with the panel as source.
		fireActionEvent("ROLES");
	}// GEN-LAST:event_btnRoleActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private transient ActionListener actionListener = null;
	/**
	 * These three texts are null until their setters run, even though the buttons show default
	 * labels.
	 */
	private String editViewText;

	private String newViewText;

	private String deleteViewText;

	private javax.swing.JButton btnDelete;

	private javax.swing.JButton btnDeleteIcon;

	private javax.swing.JButton btnEdit;

	private javax.swing.JButton btnEditIcon;

	private javax.swing.JButton btnNew;

	private javax.swing.JButton btnNewIcon;

	private javax.swing.JButton  btnRole;

	private javax.swing.JPanel jPanel3;

	private javax.swing.JScrollPane jScrollPane1;

	private javax.swing.JPanel  panelBig;
	private javax.swing.JPanel  panelSmall;

	private javax.swing.JPopupMenu popup;

	private javax.swing.JTable  tblDetails;
	// End of variables declaration//GEN-END:variables

	public void setModel(javax.swing.table.TableModel tm)
	{
		// Default sort is the first column ascending, applied only if the model already has rows.
		javax.swing.RowSorter.SortKey sortKey = new javax.swing.RowSorter.SortKey(0,javax.swing.SortOrder.ASCENDING);
		java.util.List<javax.swing.RowSorter.SortKey> sortKeys = new java.util.ArrayList<javax.swing.RowSorter.SortKey>();
		sortKeys.add(sortKey);
		this.setModel(tm, sortKeys);
	}
	
	public void setModel(javax.swing.table.TableModel model, java.util.List<javax.swing.RowSorter.SortKey> key)
	{
		// abort the auto sort?
		if (key == null)
		{
			// A null key list turns auto-sorting off, so view rows stay equal to model rows.
			tblDetails.setAutoCreateRowSorter(false);
			tblDetails.setRowSorter(null);
		}
		
		TableModel oldModel = tblDetails.getModel();
		if (oldModel != null)
		{
			oldModel.removeTableModelListener(thisTableModelListener);
		}
		// With auto-creation still on, the following setModel builds a fresh unsorted sorter; sort
		// replaces it when keys are applied.
		tblDetails.setRowSorter(null);
		tblDetails.setModel(model);
		// An empty model keeps its unsorted sorter until sort is called later, since keys are
		// applied only when rows exist.
		if (model.getRowCount() > 0 && key != null)
		{				
			sort(key);
		}
		model.addTableModelListener(thisTableModelListener);
		setTableFocusability();
	}
	
	/**
	 * Sorts the model on the first column.
	 */
	public void sort()
	{
		// Same key as the one-argument setModel: column 0, ascending.
		java.util.List<javax.swing.RowSorter.SortKey> keys = new java.util.ArrayList<javax.swing.RowSorter.SortKey>();
		javax.swing.RowSorter.SortKey key = new javax.swing.RowSorter.SortKey(0, javax.swing.SortOrder.ASCENDING);
		keys.add(key);
		this.sort(keys);
	}
	
	/**
	 * Sorts the model based on the given RowSorter.SortKeys.
	 * @param keys
	 */
	public void sort(java.util.List<javax.swing.RowSorter.SortKey> keys)
	{
		// clear the indexes
		tblDetails.setRowSorter(null);
		// Each call replaces any earlier sorter and its keys; an empty key list leaves the new
		// sorter unsorted.
		TableRowSorter sorter = new TableRowSorter(tblDetails.getModel());
		tblDetails.setRowSorter(sorter);
		if (sorter != null && keys.size()>0)
			sorter.setSortKeys(keys);
	}

	/**
	 * Returns the model currently set on the table.
	 */
	public TableModel getModel()
	{
		// Returns the raw model, not the sorted view, so indexes from getSelectedRow address this
		// model directly.
		return tblDetails.getModel();
	}

	public TableModel getSortedModel()
	{
		// Builds the sorted copy through TableModelFromTable from the table's current view.
		return new TableModelFromTable(tblDetails).getSortedModel();
		
		
	}
	
	/**
	 * Returns the index of the currently selected row in the model that 
	 * the table represents.
	 * @return
	 */
	public int getSelectedRow()
	{
		// Converts the view index to a model index; for three rows sorted descending, view row 0
		// maps to model row 2. Out-of-range selections yield -1.
		int row = tblDetails.getSelectedRow();
		
		if (row > -1 && row < tblDetails.getRowCount())
		{
			return tblDetails.convertRowIndexToModel(row);
		}
		return -1;
	}
	
	/**
	 * Map the table selected rows into the model rows.
	 * 
	 * @return
	 */
	public int[] getSelectedRows()
	{
		// Same conversion without the bounds check; results follow view order, not model order.
		int[] rows = tblDetails.getSelectedRows();
		int[] mrows = new int[rows.length];
		
		for (int i = 0; i < rows.length; i++)
		{
			mrows[i] = tblDetails.convertRowIndexToModel(rows[i]);
		}
		
		return mrows;
	}
	
	public JPopupMenu getPopup()
	{
		return popup;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
		// Refreshes the buttons at once so the new state shows without a selection change.
		this.updateButtonStatus();
	}

	public boolean getEditable()
	{
		return editable;
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
		updateButtonStatus();
	}
	
	/**
	 * New follows editable alone. Edit, Delete and Role are enabled only when editable, rows
	 * exist, a valid row is selected and the button is visible; for Edit and Delete either column
	 * counts. Example: editable, five rows, row 2 selected, Delete hidden in both columns gives
	 * Edit enabled and Delete disabled.
	 */
	private void updateButtonStatus()
	{
		this.btnNew.setEnabled(this.editable);
		this.btnNewIcon.setEnabled(this.editable);
		this.btnNew.setFocusable(this.editable);
		this.btnNewIcon.setFocusable(this.editable);
		boolean enableIt;
		int selectedRow = this.getSelectedRow();
		if (this.tblDetails.getRowCount() > 0 && selectedRow > -1 && selectedRow < tblDetails.getRowCount() && this.editable)
		{
			enableIt = true;
		}
		else
		{
			enableIt = false;
		}
		
		boolean editEnableIt = true;
		boolean deleteEnableIt = true;
		boolean roleEnableIt = true;
		if (! (this.btnEdit.isVisible() || this.btnEditIcon.isVisible()) )
		{
			
			editEnableIt = false;
		}
		else
		{
			if (!enableIt)
				editEnableIt = false;
		}
		if (! (this.btnDelete.isVisible() || this.btnDeleteIcon.isVisible()) )
		{
			deleteEnableIt = false;
		}
		else
		{
			if (!enableIt)
				deleteEnableIt = false;
		}
		if (! (this.btnRole.isVisible() ) )
		{
			roleEnableIt = false;
		}
		else
		{
			if (!enableIt)
				roleEnableIt = false;
		}
		this.btnEdit.setEnabled(editEnableIt);
		this.btnEditIcon.setEnabled(editEnableIt);
		// Focusability mirrors enablement, undoing the unfocusable setting from initComponents for
		// enabled buttons.
		this.btnEdit.setFocusable(editEnableIt);
		this.btnEditIcon.setFocusable(editEnableIt);
		this.btnDelete.setEnabled(deleteEnableIt);
		this.btnDeleteIcon.setEnabled(deleteEnableIt);
		this.btnDelete.setFocusable(deleteEnableIt);
		this.btnDeleteIcon.setFocusable(deleteEnableIt);
		this.btnRole.setEnabled(roleEnableIt);
		this.btnRole.setFocusable(roleEnableIt);
	}
	
	private void setTableFocusability()
	{
		if (tableFocusable)
		{
			// An empty table cannot take focus; it becomes focusable once a row appears.
			tblDetails.setFocusable(tblDetails.getRowCount() > 0);
		}
		else
		{
			tblDetails.setFocusable(false);
		}
	}

	protected void fireActionEvent(String command)
	{
		// Source object is this panel, unless it is one of the EDIT or
		// DELETE commands, where the selected row's shadow value is used.
		TableModel tm = getModel();
		// Commands other than EDIT and DELETE, such as NEW, ROLES and DROP, keep the panel as
		// source.
		Object source = this;
		if (command.equals("EDIT") || command.equals("DELETE"))
		{
			if (tm instanceof DCSTableModel)
			{
				DCSTableModel dcstm = (DCSTableModel) tm;
				int row = this.getSelectedRow();
				// With no selection the DCSTableModel path shows a warning and fires nothing; the
				// same message appears for DELETE.
				if (row < 0)
				{
					// User has deselected all the rows- Warn!
					Helper.msgBoxI(this, "Please select a row to edit", "Warning");
					return;
				}
				source = dcstm.getShadowValueAt(row, 0);
				if (source == null)
				{
					// Falls back to the table when the row has no shadow value.
					source = tblDetails;
				}

			}
			// Checked independently of the DCSTableModel branch, so a model of both types ends
			// with this result; no warning is shown here.
			if (tm instanceof TableSorter)
			{
				TableSorter ts = (TableSorter) tm;
				int row = this.getSelectedRow();
				source = ts.getShadowValueAt(row, 0);
				if (source == null)
				{
					source = tblDetails;
				}
			}

		}

		ActionEvent e = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command);
		fireActionEvent(e);
	}

	protected void fireActionEvent(ActionEvent event)
	{
		// Delivered synchronously on the calling thread; with no listener the event is dropped.
		if (actionListener != null)
		{
			actionListener.actionPerformed(event);
		}
	}

	/**
	 * This listener is listenning for when Edit, New, Delete, etc . . . buttons
	 * are hit.
	 */
	public synchronized void addActionListener(ActionListener listener) throws java.util.TooManyListenersException
	{
		// At most one listener; a second add throws TooManyListenersException, even for the same
		// listener.
		if (actionListener != null)
		{
			throw new java.util.TooManyListenersException();
		}
		actionListener = listener;
	}

	public synchronized void removeActionListener(ActionListener listener)
	{
		// Clears the slot whatever listener is passed.
		actionListener = null;
	}

	public String getEditViewText()
	{
		return editViewText;
	}

	public void setEditViewText(String editViewText)
	{
		this.editViewText = editViewText;
		// Only the text Edit button changes; the icon button keeps "Edit".
		this.btnEdit.setText(editViewText);
	}

	public String getNewViewText()
	{
		return newViewText;
	}

	public void setNewViewText(String newViewText)
	{
		this.newViewText = newViewText;
		this.btnNew.setText(newViewText);
	}

	public String getDeleteViewText()
	{
		return deleteViewText;
	}

	public void setDeleteViewText(String deleteViewText)
	{
		this.deleteViewText = deleteViewText;
		this.btnDelete.setText(deleteViewText);
	}

	public JTable getTable()
	{
		return this.tblDetails;
	}
	
	public void setEditVisible(boolean visible)
	{
		this.btnEdit.setVisible(visible);
		this.btnEditIcon.setVisible(visible);
		// Unlike setNewVisible and setDeleteVisible, this refreshes enablement at once; for those
		// two the state catches up on the next selection or model change.
		updateButtonStatus();
	}

	public boolean getEditVisible()
	{
		return this.btnEdit.isVisible();
	}

	public void setNewVisible(boolean visible)
	{
		this.btnNew.setVisible(visible);
		this.btnNewIcon.setVisible(visible);
	}
	
	public void setNewEnabled(boolean enabled)
	{
		// Affects only the text New button, and the next updateButtonStatus resets it to the
		// editable flag.
		this.btnNew.setEnabled(enabled);
	}

	public void setDeleteVisible(boolean visible)
	{
		this.btnDelete.setVisible(visible);
		this.btnDeleteIcon.setVisible(visible);
	}

	public boolean getDeleteVisible()
	{
		return this.btnDelete.isVisible();
	}
	
	/**
	 * If Table is focusable, then set to true only if rows in table.
	 * @param focusable
	 */
	public void setFocusableTable(boolean focusable)
	{
		// Applied directly; the next model change recomputes it, so true on an empty table becomes
		// false then.
		this.tableFocusable = focusable;
		tblDetails.setFocusable(focusable);
	}

	public boolean getFocusableTable()
	{
		// Reports the table's current focusability, not the stored flag.
		return tblDetails.isFocusable();
	}

	public void setDefaultDoubleClickEvent(String aString)
	{
		// EDIT or DELETE here gets the shadow-value source; double-clicks still require Edit to be
		// enabled.
		this.defaultDoubleClickEvent  = aString;
	}

	public void setRoleButtonVisible(boolean b)
	{
		// Enablement is not refreshed here; it catches up on the next selection or model change.
		btnRole.setVisible(b);
	}
	
	public void setRoleViewText(String text)
	{
		btnRole.setText(text);
	}
	
	public java.awt.Component getNewButton() {
		// Returns the text New button only, not the icon version.
		return this.btnNew;
	}
}
