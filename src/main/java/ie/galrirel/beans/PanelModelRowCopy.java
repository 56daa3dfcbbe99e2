/*
 * A Swing panel that splits beans between two tables: the left list holds what is available and
 * the right list holds the chosen subset. Callers set columns and data, then call init, which
 * wraps both lists in BeanTableModels and wires the move actions to buttons, double clicks and a
 * shared popup. Selection changes reach the actions as "leftselection" and "rightselection"
 * property changes fired by valueChanged, and each action caches the selected bean. After every
 * transfer, handleAllButtons refreshes the button states and fires "subset" so outside listeners
 * can see whether the right list is empty.
 */
package ie.galrirel.beans;

import ie.galrirel.common.BeanTableModel;
import ie.galrirel.common.Popup;
import ie.galrirel.common.collection.CollectionEvent;
import ie.galrirel.common.list.WrappedList;
import ie.galrirel.common.map.LinkedMap;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

public class PanelModelRowCopy extends JPanel implements ListSelectionListener
{

	/*
	 * General
	 * General
	 * General
	 */

	private WrappedList left 						= null;
	/**
	 * Same list object for the panel's whole life once created; setRight clears and refills it in
	 * place, so the table model built by init keeps pointing at current data.
	 */
	private WrappedList right 						= null;
	/**
	 * Column definitions handed to both BeanTableModels in init; must be set before init is
	 * called.
	 */
	private LinkedMap columns 					= null;
	/**
	 * Kept as fields, unlike the reorder actions, because the double-click handlers call them
	 * directly.
	 */
	private MoveRight moveRight 					= new MoveRight();
	private MoveLeft moveLeft 					= new MoveLeft();

	// the only column of the right table that may be edited, shared by all instances
	public static int editableColumn = 3;

	public PanelModelRowCopy()
	{
		initComponents();
	}

	public void setColumns(LinkedMap columns)
	{
		this.columns = columns;
	}

	/**
	 * Writes the static field, so it changes the editable column for the right table of every
	 * instance; the model built in init reads it on each isCellEditable call, so no rebuild is
	 * needed.
	 */
	public void setEditableColumn(int column)
	{
		editableColumn = column;
	}

	public void setLeft(Collection data)
	{
		// The sorter is dropped while the list is emptied and refilled, and a fresh one over the
		// same model is installed at the end.
		tblLeft.setRowSorter(null);

		// Created only once and then reused, so a later call refills the list the table model
		// already holds instead of swapping in a new one.
		if(left == null)
		{
			left = new WrappedList(new ArrayList());
		}

		// Emptied through the iterator in place rather than by assigning a new list, keeping the
		// object identity the model depends on.
		Iterator iterator = left.iterator();

		while(iterator.hasNext())
		{
			iterator.next();
			iterator.remove();
		}

		left.addAll(data);
		// Removing before adding keeps exactly one registration when setLeft is called again;
		// adding twice would make valueChanged run twice per selection.
		tblLeft.getSelectionModel().removeListSelectionListener(this);
		tblLeft.getSelectionModel().addListSelectionListener(this);
	
		tblLeft.setRowSorter( new TableRowSorter<>(tblLeft.getModel()));
		handleAllButtons();
	}

	public Collection getRight()
	{
		return right;
	}


	/**
	 * Expects setLeft to have run first, because it removes its entries from left, which is null
	 * until then.
	 */
	public void setRight(Collection data)
	{
		tblRight.setRowSorter(null);

		if(right == null)
		{
			right = new WrappedList(new ArrayList());
		}

		Iterator iterator = right.iterator();

		while(iterator.hasNext())
		{
			iterator.next();
			iterator.remove();
		}

		right.addAll(data);

		// entries now on the right are taken out of the left list
		Iterator rightIterator = right.iterator();

		while(rightIterator.hasNext())
		{
			left.remove(rightIterator.next());
		}

		tblRight.getSelectionModel().removeListSelectionListener(this);
		tblRight.getSelectionModel().addListSelectionListener(this);

		handleAllButtons();
		
		tblRight.setRowSorter( new TableRowSorter<>(tblRight.getModel()));
	}

	/**
	 * The order is required: setRight strips its entries from the list setLeft has just filled.
	 */
	public void setData(Collection left, Collection right)
	{
		setLeft(left);
		setRight(right);
	}


	/**
	 * Must follow setColumns and setData, since both models are built from the columns and the two
	 * lists; calling it twice would register every action and popup entry a second time.
	 */
	public void init()
	{
		BeanTableModel model = new BeanTableModel(left, columns);
		tblLeft.setModel(model);
		tblLeft.setRowSorter( new TableRowSorter<BeanTableModel>(model));
		
		// The actions listen on the panel itself, which is where valueChanged fires its selection
		// events.
		addPropertyChangeListener(moveRight);
		butMoveRight.setAction(moveRight);

		BeanTableModel rightModel = new BeanTableModel(right, columns)
		{
			// Only the right table's model allows edits, and only in the column held by
			// editableColumn; the left table stays read-only.
			public boolean isCellEditable(int row, int col)
			{
				if(col == PanelModelRowCopy.editableColumn)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		};
		
		tblRight.setModel(rightModel);
		tblRight.setRowSorter( new TableRowSorter<BeanTableModel>(rightModel));
		
		addPropertyChangeListener(moveLeft);
		butMoveLeft.setAction(moveLeft);

		butMoveLeftAll.setAction(new MoveAllLeft());
		butMoveRightAll.setAction(new MoveAllRight());

		// One popup serves both tables; the reorder actions decide which list to change from the
		// table that last reported a selection.
		tblLeft.addMouseListener(new Popup(tblLeft, popup));
		tblRight.addMouseListener(new Popup(tblRight, popup));

		MoveUp moveUp = new MoveUp();
		addPropertyChangeListener(moveUp);
		MoveDown moveDown = new MoveDown();
		addPropertyChangeListener(moveDown);
		MoveTop moveTop = new MoveTop();
		addPropertyChangeListener(moveTop);
		MoveBottom moveBottom = new MoveBottom();
		addPropertyChangeListener(moveBottom);

		popup.add(moveTop);
		popup.add(moveUp);
		popup.add(moveDown);
		popup.add(moveBottom);
	}

	/*
	 * Inner Classes
	 * Inner Classes
	 * Inner Classes
	 */

	private class MoveUp extends AbstractAction implements PropertyChangeListener
	{
		/**
		 * The bean last selected in either table, taken from the property change rather than read
		 * from the table.
		 */
		private Object			object = null;
		/**
		 * Set by propertyChange to whichever table fired last, and used to pick both the list and
		 * the model to refresh.
		 */
		private JTable			table = null;

		public MoveUp()
		{
			super("Move up");
		}

		public void actionPerformed(ActionEvent e)
		{
			WrappedList data = null;

			if(table == tblLeft)
			{
				data = left;
			}
			else
			{
				data = right;
			}

			 // Example: [A, B, C] with C selected gives row 2; removing C and inserting at 1
			 // yields [A, C, B]. Row 0 or -1 (bean no longer in this list) changes nothing.
			 int row = data.indexOf(object);

			if(row > 0)
			{
				data.remove(object);
				data.add(row - 1, object);
				((BeanTableModel)table.getModel()).collectionChanged(new CollectionEvent(data, 2));
			}
		}

		public void propertyChange(PropertyChangeEvent evt)
		{
			// Names are compared with ==, which matches here only because both this code and
			// valueChanged use string literals, which Java interns; a name built at run time would
			// not match.
			String name = evt.getPropertyName();

			if(name == "leftselection" || name == "rightselection")
			{
				object = evt.getNewValue();
			}

			if(name == "leftselection")
			{
				table = tblLeft;

				// The first visible row can't move up, so the action is disabled there; the check
				// uses the view row while the move itself uses the bean's position in the list.
				if(tblLeft.getSelectedRow() == 0)
				{
					this.setEnabled(false);
				}
				else
				{
					this.setEnabled(true);
				}
			}
			else if(name == "rightselection")
			{
				table = tblRight;

				if(tblRight.getSelectedRow() == 0)
				{
					this.setEnabled(false);
				}
				else
				{
					this.setEnabled(true);
				}
			}
		}
	}

	private class MoveDown extends AbstractAction implements PropertyChangeListener
	{
		private Object			object = null;
		private JTable			table = null;

		public MoveDown()
		{
			super("Move down");
		}

		public void actionPerformed(ActionEvent e)
		{
			WrappedList data = null;

			if(table == tblLeft)
			{
				data = left;
			}
			else
			{
				data = right;
			}

			// Example: in [A, B, C] row 0 moves A to give [B, A, C]; row 2 is the last entry and
			// row -1 means the bean is absent, so both leave the list untouched.
			int row = data.indexOf(object);

			if(row >= 0 && row < data.size() - 1)
			{
				data.remove(object);
				data.add(row + 1, object);
				((BeanTableModel)table.getModel()).collectionChanged(new CollectionEvent(data, 2));
			}
		}

		public void propertyChange(PropertyChangeEvent evt)
		{
			String name = evt.getPropertyName();

			if(name == "leftselection" || name == "rightselection")
			{
				object = evt.getNewValue();
			}

			if(name == "leftselection")
			{
				table = tblLeft;

				// Disabled on the last row, which is found by comparing against the size of the
				// matching list.
				if(tblLeft.getSelectedRow() == left.size()-1)
				{
					this.setEnabled(false);
				}
				else
				{
					this.setEnabled(true);
				}
			}
			else if(name == "rightselection")
			{
				table = tblRight;

				if(tblRight.getSelectedRow() == right.size()-1)
				{
					this.setEnabled(false);
				}
				else
				{
					this.setEnabled(true);
				}
			}
		}

	}

	private class MoveTop extends AbstractAction implements PropertyChangeListener
	{
		private Object		object = null;
		private JTable			table = null;

		public MoveTop()
		{
			super("Move top");
		}

		public void actionPerformed(ActionEvent e)
		{
			WrappedList data = null;


			if(table == tblLeft)
			{
				data = left;
			}
			else
			{
				data = right;
			}

			// remove returns true only when the bean is in this list, so a stale selection from
			// the other table moves nothing. Example: [A, B, C] with C gives [C, A, B].
			if(data.remove(object))
			{
				data.add(0, object);
				((BeanTableModel)table.getModel()).collectionChanged(new CollectionEvent(data, 2));
			}
		}

		public void propertyChange(PropertyChangeEvent evt)
		{
			String name = evt.getPropertyName();

			if(name == "leftselection" || name == "rightselection")
			{
				object = evt.getNewValue();
			}


			if(name == "leftselection")
			{
				table = tblLeft;

				if(tblLeft.getSelectedRow() == 0)
				{
					this.setEnabled(false);
				}
				else
				{
					this.setEnabled(true);
				}
			}
			else if(name == "rightselection")
			{
				table = tblRight;

				if(tblRight.getSelectedRow() == 0)
				{
					this.setEnabled(false);
				}
				else
				{
					this.setEnabled(true);
				}
			}
		}
	}

	private class MoveBottom extends AbstractAction implements PropertyChangeListener
	{
		private Object		object = null;
		private JTable			table = null;

		public MoveBottom()
		{
			super("Move bottom");
		}

		public void actionPerformed(ActionEvent e)
		{
			WrappedList data = null;

			if(table == tblLeft)
			{
				data = left;
			}
			else
			{
				data = right;
			}

			if(data.remove(object))
			{
				// Size is read after the removal, so this appends. Example: [A, B, C] with A gives
				// [B, C] and then [B, C, A].
				data.add(data.size(), object);
				((BeanTableModel)table.getModel()).collectionChanged(new CollectionEvent(data, 2));
			}
		}

		public void propertyChange(PropertyChangeEvent evt)
		{
			String name = evt.getPropertyName();

			if(name == "leftselection" || name == "rightselection")
			{
				object = evt.getNewValue();
			}


			if(name == "leftselection")
			{
				table = tblLeft;

				if(tblLeft.getSelectedRow() == left.size()-1)
				{
					this.setEnabled(false);
				}
				else
				{
					this.setEnabled(true);
				}
			}
			else if(name == "rightselection")
			{
				table = tblRight;

				if(tblRight.getSelectedRow() == right.size()-1)
				{
					this.setEnabled(false);
				}
				else
				{
					this.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Moves the bean selected on the left into the right list; it ignores right-table selections
	 * because it listens only for "leftselection".
	 */
	private class MoveRight extends AbstractAction implements PropertyChangeListener
	{
		private Object		object = null;

		public MoveRight()
		{
			super();
			this.putValue(SMALL_ICON, new ImageIcon(MoveRight.class.getResource("/ie/galrirel/icons/16x16/shadow/navigate_right.png")));
			this.putValue(SHORT_DESCRIPTION, "Move right");
		}

		public void actionPerformed(ActionEvent e)
		{
			// Sorters are detached on both tables before the lists change, so neither sorter works
			// with a row count that no longer matches its model.
			tblLeft.setRowSorter(null);
			tblRight.setRowSorter(null);
			
			// Nothing moves unless the cached bean is still in left; after it has moved, a
			// repeated click or double click has no effect.
			if(left.remove(object))
			{
				tblLeft.setRowSorter(null);
				tblRight.setRowSorter(null);

				right.add(object);

				((BeanTableModel)tblLeft.getModel()).collectionChanged(new CollectionEvent(left, 1));
				((BeanTableModel)tblRight.getModel()).collectionChanged(new CollectionEvent(right, 0));

			tblLeft.setRowSorter( new TableRowSorter<>(tblLeft.getModel()));
			tblRight.setRowSorter( new TableRowSorter<>(tblRight.getModel()));

			handleAllButtons();
			}


			// After the block, the left sorter is installed again only while the left model has
			// rows, but the right sorter always is.
			if(tblLeft.getModel() != null && tblLeft.getModel().getRowCount() > 0)
			{
				tblLeft.setRowSorter( new TableRowSorter<>(tblLeft.getModel()));
			}
			
			tblRight.setRowSorter( new TableRowSorter<>(tblRight.getModel()));
		}

		public void propertyChange(PropertyChangeEvent evt)
		{
			String name = evt.getPropertyName();

			// Only a left selection is cached; anything else keeps the previous bean.
			if (name == "leftselection")
			{
				object = evt.getNewValue();
			}
		}

	}

	private class MoveAllRight extends AbstractAction
	{
		public MoveAllRight()
		{
			super();
			this.putValue(SMALL_ICON, new ImageIcon(MoveRight.class.getResource("/ie/galrirel/icons/16x16/shadow/navigate_right2.png")));
			this.putValue(SHORT_DESCRIPTION, "Move all right");
		}

		public void actionPerformed(ActionEvent e)
		{
			tblLeft.setRowSorter(null);

			// Copy before clearing: reversing the two lines would copy an empty list and lose
			// every bean.
			right.addAll(left);
			// Passing the list itself empties it, so left is left with no entries.
			left.removeAll(left);

			((BeanTableModel)tblLeft.getModel()).collectionChanged(new CollectionEvent(left, 1));
			((BeanTableModel)tblRight.getModel()).collectionChanged(new CollectionEvent(right, 0));

			handleAllButtons();
		}
	}

	private class MoveAllLeft extends AbstractAction
	{
		public MoveAllLeft()
		{
			super();
			this.putValue(SMALL_ICON, new ImageIcon(MoveRight.class.getResource("/ie/galrirel/icons/16x16/shadow/navigate_left2.png")));
			this.putValue(SHORT_DESCRIPTION, "Move all left");
		}

		public void actionPerformed(ActionEvent e)
		{
			tblRight.setRowSorter(null);

			// Mirror of MoveAllRight: every right entry is appended after the existing left ones,
			// then right is emptied.
			left.addAll(right);
			right.removeAll(right);


			((BeanTableModel)tblLeft.getModel()).collectionChanged(new CollectionEvent(left, 0));
			((BeanTableModel)tblRight.getModel()).collectionChanged(new CollectionEvent(right, 1));
			
			handleAllButtons();

			// Only the left table's sorter is rebuilt here, once its model has been told about the
			// new entries.
			tblLeft.setRowSorter( new TableRowSorter<>(tblLeft.getModel()));
		}
	}

	private class MoveLeft extends AbstractAction implements PropertyChangeListener
	{
		private Object		object = null;

		public MoveLeft()
		{
			super();
			this.putValue(SMALL_ICON, new ImageIcon(MoveLeft.class.getResource("/ie/galrirel/icons/16x16/shadow/navigate_left.png")));
			this.putValue(SHORT_DESCRIPTION, "Move left");
		}

		public void actionPerformed(ActionEvent e)
		{
			tblRight.setRowSorter(null);
			tblLeft.setRowSorter(null);
			
			// Returns false when the cached bean is no longer in right, and then the block and its
			// refresh are skipped.
			if(right.remove(object))
			{
				tblRight.setRowSorter(null);
				tblLeft.setRowSorter(null);

				left.add(object);

				((BeanTableModel)tblRight.getModel()).collectionChanged(new CollectionEvent(right, 1));
				((BeanTableModel)tblLeft.getModel()).collectionChanged(new CollectionEvent(left, 0));

				
				tblRight.setRowSorter( new TableRowSorter<>(tblRight.getModel()));
				tblLeft.setRowSorter( new TableRowSorter<>(tblLeft.getModel()));

				handleAllButtons();
			}

			if(tblRight.getModel() != null && tblRight.getModel().getRowCount() > 0)
			{
				tblRight.setRowSorter( new TableRowSorter<>(tblRight.getModel()));
			}
			
			
			tblLeft.setRowSorter( new TableRowSorter<>(tblLeft.getModel()));
		}

		public void propertyChange(PropertyChangeEvent evt)
		{
			String name = evt.getPropertyName();

			// Caches only right-table selections, so this action always moves from right to left.
			if (name == "rightselection")
			{
				object = evt.getNewValue();
			}
		}

	}

	/**
	 * Recomputes button states from list sizes and current selections, then announces whether the
	 * right list holds anything.
	 */
	private void handleAllButtons()
	{
		// Null checks cover calls made before setLeft or setRight have created the lists.
		if(left != null && left.size() > 0)
		{
			butMoveRightAll.setEnabled(true);
		}
		else
		{
			butMoveRightAll.setEnabled(false);
		}

		if(right != null && right.size() > 0)
		{
			butMoveLeftAll.setEnabled(true);
		}
		else
		{
			butMoveLeftAll.setEnabled(false);
		}

		// A single-item move needs a selected row in its source table; -1 means no selection.
		butMoveLeft.setEnabled((tblRight.getSelectedRow() != -1));
		butMoveRight.setEnabled((tblLeft.getSelectedRow() != -1));

		// The old and new values always differ, so a "subset" event is fired on every call, not
		// only when the state flips. Example: right with 2 entries fires true, an empty right
		// fires false.
		if(right != null && right.size() > 0 )
		{
			firePropertyChange("subset", false, true);
		}
		else
		{
			firePropertyChange("subset", true, false);
		}
	}

	/*
	 * Generated Code
	 * Generated Code
	 * Generated Code
	 */

    private void initComponents()
    {//GEN-BEGIN:initComponents
        // Lays the panel out in three grid columns: left table at x 0, the button stack at x 1 and
        // the right table at x 2.
        popup = new JPopupMenu();
        panelMoveControls = new JPanel();
        butMoveRight = new JButton();
        butMoveRightAll = new JButton();
        butMoveLeft = new JButton();
        butMoveLeftAll = new JButton();
        srlLeft = new JScrollPane();
        tblLeft = new JTable();
        srlRight = new JScrollPane();
        tblRight = new JTable();

        setLayout(new GridBagLayout());

        panelMoveControls.setLayout(new GridBagLayout());

        panelMoveControls.setMinimumSize(new Dimension(100, 140));
        panelMoveControls.setPreferredSize(new Dimension(100, 140));
        butMoveRight.setFont(new Font("Dialog", Font.PLAIN, 11));
        butMoveRight.setIcon(new ImageIcon(getClass().getResource("/ie/galrirel/icons/16x16/shadow/navigate_right.png")));
        butMoveRight.setToolTipText("Allocated Selected Items");
        // All four buttons start disabled and are first enabled by handleAllButtons or
        // valueChanged once data and selections exist.
        butMoveRight.setEnabled(false);
        butMoveRight.setFocusable(false);
        butMoveRight.setMaximumSize(new Dimension(50, 24));
        butMoveRight.setMinimumSize(new Dimension(50, 24));
        butMoveRight.setPreferredSize(new Dimension(50, 24));
        panelMoveControls.add(butMoveRight, new GridBagConstraints());

        butMoveRightAll.setFont(new Font("Dialog", Font.PLAIN, 11));
        butMoveRightAll.setIcon(new ImageIcon(getClass().getResource("/ie/galrirel/icons/16x16/shadow/navigate_right2.png")));
        butMoveRightAll.setToolTipText("Allocated All Items");
        butMoveRightAll.setEnabled(false);
        butMoveRightAll.setFocusable(false);
        butMoveRightAll.setMaximumSize(new Dimension(50, 24));
        butMoveRightAll.setMinimumSize(new Dimension(50, 24));
        butMoveRightAll.setPreferredSize(new Dimension(50, 24));
        butMoveRightAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                butMoveRightAllActionPerformed(evt);
            }
        });

        GridBagConstraints buttonConstraints = new GridBagConstraints();
        buttonConstraints.gridx = 0;
        buttonConstraints.gridy = 1;
        buttonConstraints.insets = new Insets(1, 0, 0, 0);
        panelMoveControls.add(butMoveRightAll, buttonConstraints);

        butMoveLeft.setFont(new Font("Dialog", Font.PLAIN, 11));
        butMoveLeft.setIcon(new ImageIcon(getClass().getResource("/ie/galrirel/icons/16x16/shadow/navigate_left.png")));
        butMoveLeft.setToolTipText("UnAllocated Selected Items");
        butMoveLeft.setEnabled(false);
        butMoveLeft.setFocusable(false);
        butMoveLeft.setMaximumSize(new Dimension(50, 24));
        butMoveLeft.setMinimumSize(new Dimension(50, 24));
        butMoveLeft.setPreferredSize(new Dimension(50, 24));
        buttonConstraints = new GridBagConstraints();
        buttonConstraints.gridx = 0;
        buttonConstraints.gridy = 2;
        // The top inset of 8 puts a gap between the two rightward buttons and the two leftward
        // ones; the others use 1.
        buttonConstraints.insets = new Insets(8, 0, 0, 0);
        panelMoveControls.add(butMoveLeft, buttonConstraints);

        butMoveLeftAll.setFont(new Font("Dialog", Font.PLAIN, 11));
        butMoveLeftAll.setIcon(new ImageIcon(getClass().getResource("/ie/galrirel/icons/16x16/shadow/navigate_left2.png")));
        butMoveLeftAll.setToolTipText("UnAllocated All Items");
        butMoveLeftAll.setFocusable(false);
        butMoveLeftAll.setMaximumSize(new Dimension(50, 24));
        butMoveLeftAll.setMinimumSize(new Dimension(50, 24));
        butMoveLeftAll.setPreferredSize(new Dimension(50, 24));
        butMoveLeftAll.setEnabled(false);
        butMoveLeftAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                butMoveLeftAllActionPerformed(evt);
            }
        });

        buttonConstraints = new GridBagConstraints();
        buttonConstraints.gridx = 0;
        buttonConstraints.gridy = 3;
        buttonConstraints.insets = new Insets(1, 0, 0, 0);
        panelMoveControls.add(butMoveLeftAll, buttonConstraints);

        GridBagConstraints panelConstraints = new GridBagConstraints();
        panelConstraints.gridx = 1;
        panelConstraints.gridy = 0;
        add(panelMoveControls, panelConstraints);

        tblLeft.setFont(new Font("Dialog", Font.PLAIN, 11));
        // A one-column, read-only placeholder model, shown until init installs the BeanTableModel.
        tblLeft.setModel(new DefaultTableModel(
            new Object [][]{

            },
            new String [] {
                "Model Left"
            }
        ){
            boolean[] canEdit = new boolean[] {
                false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex){
                return canEdit[columnIndex];
            }
        });
        tblLeft.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                tblLeftMouseClicked(evt);
            }
        });

        srlLeft.setViewportView(tblLeft);

        panelConstraints = new GridBagConstraints();
        panelConstraints.gridx = 0;
        panelConstraints.gridy = 0;
        panelConstraints.fill = GridBagConstraints.BOTH;
        // Equal weights on both scroll panes split extra width evenly between the tables, while
        // the button column keeps its fixed size.
        panelConstraints.weightx = 1.0;
        panelConstraints.weighty = 1.0;
        panelConstraints.insets = new Insets(8, 8, 8, 0);
        add(srlLeft, panelConstraints);

        tblRight.setFont(new Font("Dialog", Font.PLAIN, 11));
        tblRight.setModel(new DefaultTableModel(
            new Object [][]{

            },
            new String [] {
                "Model Right"
            }
        ){
            boolean[] canEdit = new boolean[] {
                false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex){
                return canEdit[columnIndex];
            }
        });
        tblRight.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                tblRightMouseClicked(evt);
            }
        });

        srlRight.setViewportView(tblRight);

        panelConstraints = new GridBagConstraints();
        panelConstraints.gridx = 2;
        panelConstraints.gridy = 0;
        panelConstraints.fill = GridBagConstraints.BOTH;
        panelConstraints.weightx = 1.0;
        panelConstraints.weighty = 1.0;
        panelConstraints.insets = new Insets(8, 0, 8, 8);
        add(srlRight, panelConstraints);

    }//GEN-END:initComponents

	private void tblRightMouseClicked(MouseEvent evt) {//GEN-FIRST:event_tblRightMouseClicked
		
		// A click on empty space leaves no selection, and then nothing happens.
		if (tblRight.getSelectedRow() < 0) 
		{
			return;
		}

		if (evt.getClickCount() == 2) 
		{
			// Called directly with a null event; it relies on the first click having already
			// selected the row, so that valueChanged handed the bean to moveLeft.
			moveLeft.actionPerformed(null);
		}
	}//GEN-LAST:event_tblRightMouseClicked

	private void tblLeftMouseClicked(MouseEvent evt) {//GEN-FIRST:event_tblLeftMouseClicked
		
		if (tblLeft.getSelectedRow() < 0) 
		{
			return;
		}

		if (evt.getClickCount() == 2) 
		{
				// Same as the right table: a double click moves the bean that the selection event
				// already handed to moveRight.
				moveRight.actionPerformed(null);
		}
	}//GEN-LAST:event_tblLeftMouseClicked

	private void butMoveLeftAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_butMoveLeftAllActionPerformed
	}//GEN-LAST:event_butMoveLeftAllActionPerformed

	private void butMoveRightAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_butMoveRightAllActionPerformed
	}//GEN-LAST:event_butMoveRightAllActionPerformed


	private transient ActionListener actionListener = null;

	public void valueChanged(ListSelectionEvent e) 
	{

		// Events during a drag are skipped, so listeners hear only the settled selection.
		if (e.getSource().equals(tblLeft.getSelectionModel()) && !e.getValueIsAdjusting()) 
		{
			int row = tblLeft.getSelectedRow();

			if(row >= 0)
			{
				// The view row is converted to a model row because a sorter may order the view
				// differently from the list.
				row = tblLeft.convertRowIndexToModel(row);
				butMoveRight.setEnabled(true);

				// Passing null as the old value makes the property change fire even when the same
				// bean is selected again, so the actions always get the current bean.
				firePropertyChange("leftselection", null, ((BeanTableModel)tblLeft.getModel()).getBean(row));
			}
			else
			{
				butMoveRight.setEnabled(false);
			}
		}

		if (e.getSource().equals(tblRight.getSelectionModel()) && !e.getValueIsAdjusting()) 
		{
			int row = tblRight.getSelectedRow();

			if(row >= 0)
			{
				row = tblRight.convertRowIndexToModel(row);
				butMoveLeft.setEnabled(true);
				firePropertyChange("rightselection", null, ((BeanTableModel)tblRight.getModel()).getBean(row));
			}
			else
			{
				butMoveLeft.setEnabled(false);
			}
		}
	}


	/**
	 * Switches every button and both tables together; on enabling, handleAllButtons restores
	 * states that depend on data and selection instead of leaving all buttons on.
	 */
	public void setEnabled(boolean enabled)
	{
		butMoveRight.setEnabled(enabled);
		butMoveLeft.setEnabled(enabled);
		butMoveRightAll.setEnabled(enabled);
		butMoveLeftAll.setEnabled(enabled);
		tblRight.setEnabled(enabled);
		tblLeft.setEnabled(enabled);

		if(enabled)
		{
			handleAllButtons();

			// Without a right selection there is nothing for the single leftward move to act on.
			if(tblRight.getSelectedRow() == -1)
			{
				butMoveLeft.setEnabled(false);
			}

			if(tblLeft.getSelectedRow() == -1)
			{
				butMoveRight.setEnabled(false);
			}
		}
	}

	/**
	 * Returns the live right list, not a copy, so later moves show up in it and changes made
	 * through it affect the panel.
	 */
	public List getSubsetList()
	{
		return right;
	}

	/**
	 * The live left list, holding only beans not currently on the right.
	 */
	public List getFullList()
	{
		return left;
	}

	//GEN-BEGIN:variables
    // Variables declaration - do not modify
    private JButton butMoveLeft;
    private JButton butMoveLeftAll;
    private JButton butMoveRight;
    private JButton butMoveRightAll;
    private JPanel panelMoveControls;
    private JPopupMenu popup;
    private JScrollPane srlLeft;
    private JScrollPane srlRight;
    private JTable tblLeft;
    private JTable tblRight;
    // End of variables declaration//GEN-END:variables
	
}
