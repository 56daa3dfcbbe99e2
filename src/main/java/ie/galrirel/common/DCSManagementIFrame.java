/*
 * Shows a table model in an internal frame with an optional filter column, side and bottom buttons
 * and a report toolbar, and leaves model building and row handling to subclasses through init,
 * buildModel, deleteRows, preProcess, process and postProcess. Loading goes through the Load
 * worker: buildModel makes the model, then postGui installs it with setModel, registers the frame
 * as the table's selection listener and, once addSupportListener has been called, fires "model" on
 * the support object. Each selection change fires "enable", which a listening Delete action
 * follows. The Ok action starts Process only after preProcess agrees.
 */
package ie.galrirel.common;

import ie.galrirel.JData.Helper;
import ie.galrirel.JData.WrappedException;
import ie.galrirel.beans.Closable;
import ie.galrirel.beans.CloseButton;
import ie.galrirel.beans.OkCancelPanel;
import ie.galrirel.beans.PanelReportIcons;
import ie.galrirel.beans.Reportable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public abstract class DCSManagementIFrame extends DCSInternalFrame implements Closable, ListSelectionListener 
{
	/**
	 * Modes for setMode; any value other than _MODE_CLOSE or _MODE_OK_CANCEL, _MODE_NONE included,
	 * leaves an empty bottom panel.
	 */
	public static final int _MODE_CLOSE = 0;
	public static final int _MODE_OK_CANCEL = 1;
	public static final int _MODE_NONE = 2;
	
	private JTable table;
	/**
	 * Innermost panel of the side-button chain; it starts as sideButtons and moves to each panel
	 * that addSideButton creates.
	 */
	private JPanel lastSide;
	/**
	 * Report source handed to the toolbar; null disables the toolbar.
	 */
	protected Reportable reportable;

	
	/**
	 * Kept apart from the component's own property support, so "model" events reach only listeners
	 * registered through addSupportListener.
	 */
	private PropertyChangeSupport support = new PropertyChangeSupport(this);
	/**
	 * Set by the first addSupportListener call; postGui skips firing "model" while it is false.
	 */
	private boolean supporting = false;

	public DCSManagementIFrame()
	{
		initComponents();
		// Replaces the bottom panel built in initComponents with a fresh one that holds a new
		// CloseButton.
		setMode(_MODE_CLOSE);
		lastSide = sideButtons;
		setCentreMe(true);
		// The table is created here, not in initComponents, and placed in the scroll pane built
		// there.
		table = new JTable();
		scroller.setViewportView(table);
	}
	
	public void addSupportListener(PropertyChangeListener listener)
	{
		support.addPropertyChangeListener(listener);
		supporting = true;
	}
	
	public abstract void init();
	
	public abstract TableModel buildModel();
	
	

	@Override
	public void valueChanged(ListSelectionEvent event) 
	{
		// Fires through the component's own property support, not support, so listeners added to
		// the frame with addPropertyChangeListener, such as a Delete action, get "enable" true on
		// every selection change.
		firePropertyChange("enable", false, true);
		
	}
	
	/**
	 * Does nothing by default; Delete calls it after the user confirms and passes the table's
	 * selected view indexes, not model indexes.
	 */
	public void deleteRows(int[] rows)
	{
		
	}
	
	public void process()
	{
		
	}
	
	/**
	 * Returning false stops Ok from starting Process.
	 */
	public boolean preProcess()
	{
		return true;
	}
	
	public void postProcess()
	{
		
	}

	@Override
	public void close() 
	{
	}
	
	/**
	 * Removes the current bottom panel before building the new one, so only one component fills
	 * the SOUTH slot; for example, setMode(_MODE_OK_CANCEL) installs an OkCancelPanel whose OK
	 * runs the Ok action.
	 */
	public void setMode(int mode)
	{
		jPanel1.remove(bottomButtons);
		if (mode == _MODE_CLOSE)
		{
			bottomButtons = new JPanel();
			bottomButtons.add(new CloseButton());
		}
		else if (mode == _MODE_OK_CANCEL)
			bottomButtons = new OkCancelPanel(new Ok());
		else
			bottomButtons = new JPanel();
		
		jPanel1.add(bottomButtons, BorderLayout.SOUTH);
	}
	
	/**
	 * Also removes the side buttons and leaves only a Close button; buttons added later with
	 * addSideButton go into the detached sideButtons chain and do not show.
	 */
	public void setReadOnly()
	{
		jPanel1.remove(bottomButtons);
		jPanel1.remove(sideButtons);
		bottomButtons = new JPanel();
		bottomButtons.add(new CloseButton());
		jPanel1.add(bottomButtons, BorderLayout.SOUTH);
	}
	
	/**
	 * The field still refers to the removed panel; a later setMode or addOkCancel removes it again
	 * and adds a new one.
	 */
	public void setNoBottonButtons()
	{
		jPanel1.remove(bottomButtons);
	
	}
	
	public void setBorderTitle(String text)
	{
		jPanel1.setBorder(BorderFactory.createTitledBorder(text));
	}
	
	public void setToolbarVisible(boolean b)
	{
		toolbar.setVisible(b);
	}
	
	/**
	 * Only hides the table; passing true does not add a removed scroller back.
	 */
	public void setTableVisible(boolean b)
	{
		if (! b)
			jPanel1.remove(scroller);
	}
	
	/**
	 * Starts loading without waiting; the Load worker installs the model itself in postGui.
	 */
	public void modelLoad()
	{
		Load load = new Load();
		load.go();
	}
	
	/**
	 * Starts the same worker, then takes the built model from get and installs it, while postGui
	 * also calls setModel with it. An InterruptedException or ExecutionException from get is
	 * rethrown inside a WrappedException.
	 */
	public TableModel loadModel()
	{
		Load load = new Load();
		load.go();
		
		try 
		{
			setModel((TableModel)load.get());
			return getModel();
		} 
		catch (InterruptedException ex) 
		{
			throw new WrappedException(ex);
		} 
		catch (ExecutionException ex) 
		{
			throw new WrappedException(ex);
		}
		
	}
	
	public int getSelectedRow()
	{
		return table.getSelectedRow();
	}
	
	/**
	 * Converts from view order to model order through the row sorter, so after a descending sort
	 * view row 0 can be model row 9; throws ApplicationException when no row is selected.
	 */
	public int getSelectedRowOnModel()
	{
		int row = table.getSelectedRow();
		if (row == -1)
			throw new ApplicationException("Please select a row first!");
		return table.convertRowIndexToModel(row);
	}
	
	/**
	 * Applies the same conversion to each selected row and keeps the selection order; an empty
	 * selection throws ApplicationException.
	 */
	public int[] getSelectedRowsOnModel()
	{
		int[] rows = table.getSelectedRows();
		int[] actualrows = new int[rows.length];
		
		if (rows.length == 0)
			throw new ApplicationException("Please select a row first!");
			
		for(int i = 0; i < rows.length; i++)
			actualrows[i] = table.convertRowIndexToModel(rows[i]);
		
		return actualrows;
	}
	
	public void setTopPanel(JPanel panel)
	{
		topPanel.add(panel, BorderLayout.CENTER);
	}
	
	/**
	 * Each button sits at NORTH of its own BorderLayout panel, and that panel goes into the CENTER
	 * of the previous one, so three calls nest three panels inside sideButtons and stack the
	 * buttons top to bottom.
	 */
	public void addSideButton(JButton button)
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(button, BorderLayout.NORTH);
		
		lastSide.add(panel, BorderLayout.CENTER);
		lastSide = panel;
	}
	
	/**
	 * Adds to whichever bottom panel is current; setMode, setReadOnly and addOkCancel each replace
	 * that panel, so call this after them.
	 */
	public void addBottomButton(JButton button)
	{
		bottomButtons.add(button);
	}
	
	public void addOkCancel()
	{
		jPanel1.remove(bottomButtons);
		bottomButtons = new OkCancelPanel(new Ok());
		jPanel1.add(bottomButtons, BorderLayout.SOUTH);
	}
	
	public void setTableTitle(String title)
	{
		scroller.setBorder(BorderFactory.createTitledBorder(title));
	}
	
	/**
	 * filterPanel starts with a preferred size of 0 by 0, so the filter column stays collapsed
	 * until this copies the added pane's preferred size onto it.
	 */
	public void addFilterPane(JPanel panel)
	{
		inner.add(panel, BorderLayout.NORTH);
		filterPanel.setPreferredSize(panel.getPreferredSize());
	}
	
	/**
	 * The sorter is cleared first and rebuilt only for a non-empty model; a null model keeps the
	 * previous model without a sorter, and an empty model stays unsorted.
	 */
	public void setModel(TableModel model)
	{
		table.setRowSorter(null);
		if (model != null)
		{
			table.setModel(model);
			
			if (model.getRowCount() > 0)
			{
				table.setRowSorter(new TableRowSorter<TableModel>(model));
			}
		}
	}
	
	public TableModel getModel()
	{
		return getTable().getModel();
	}
	
	/**
	 * A null source disables the toolbar but does not clear the source the toolbar already holds.
	 */
	public void setReportSource(Reportable reportable)
	{
		this.reportable = reportable;
		if (reportable != null)
		{
			toolbar.setReportSource(reportable);
			toolbar.setEnabled(true);
		}
		else
			toolbar.setEnabled(false);
	}
	
	public Reportable getReportable()
	{
		return reportable;
	}
	
	public class Delete extends AbstractAction implements PropertyChangeListener
	{
		public Delete()
		{
			setEnabled(true);
		}
		
		@Override
		public void actionPerformed(ActionEvent evt) 
		{
			// A selected row of -1 means nothing is selected; the selected rows are confirmed and
			// deleted as one group.
			if (getSelectedRow() != -1)
			{
				String msg = "Are you sure you want to delete ";
				int[] rows = getTable().getSelectedRows();
				// With 3 rows selected the question ends "these 3 rows?"; with one row it ends
				// "this row?".
				if (rows.length > 1)
					msg += "these " + rows.length + " rows?";
				else
					msg += "this row?";
					
				if (JOptionPane.showConfirmDialog(Helper.getMasterFrame(), msg,
						"Delete?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				{
					deleteRows(rows);
				}
				
				// Fired through the action's own property support whether or not the user chose
				// Yes, so the action's listeners get "reload" after every confirmation dialog.
				firePropertyChange("reload", false, true);
			}
			else
				throw new ApplicationException("Please select a row before attempting to delete!");	
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) 
		{
			// Follows the frame's "enable" events; it ignores all other property names.
			if ("enable".equals(event.getPropertyName()))
			{
				boolean enable = (Boolean)event.getNewValue();
				setEnabled(enable);
			}
			
		}
	}
	
	public class Load extends DCSSwingWorker
	{
		/**
		 * Holds the model from nonGui so that postGui can install it.
		 */
		private TableModel model = null;
		
		public Load()
		{
			super(true);
			this.setNote("Searching. Please wait...");
			this.setIndeterminate(true);
		}
		
		@Override
		public TableModel nonGui()  
		{
			model = buildModel();
			return model;
		}
		
		@Override
		public void postGui()
		{	
			JTable table = getTable();
			if (table != null)
			{
				// Removing the listener before adding it keeps the frame registered only once on
				// the selection model, however many loads run.
				table.getSelectionModel().removeListSelectionListener(DCSManagementIFrame.this);
				table.getSelectionModel().addListSelectionListener(DCSManagementIFrame.this);
			}
			
			setModel(model);
			if (supporting)
				support.firePropertyChange("model", null, model);
		}	
	}
	
	public class Ok extends AbstractAction
	{
		@Override
		public void actionPerformed(ActionEvent evt) 
		{
			if (preProcess())
				new Process().start();	
		}
	}
	
	public class Process extends SwingWorker
	{
		@Override
		public Object construct()
		{
			// Returns null because the result is not used; finished then calls postProcess.
			process();
			return null;
		}
		
		@Override
		public void finished()
		{
			postProcess();
		}	
	
	}
	/**
	 * @return Returns the table.
	 */
	public JTable getTable() 
	{
		return table;
	}
	
	
	
	
	/**
	 * Builds the layout: the toolbar goes NORTH of the content pane, and jPanel1 goes in the
	 * CENTER with topPanel NORTH, the scrollable filter column WEST, sideButtons EAST, the table
	 * scroller CENTER and bottomButtons SOUTH.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents

        jPanel1 = new JPanel();
        topPanel = new JPanel();
        filterPanel = new JPanel();
        filterScrollPane = new JScrollPane();
        inner = new JPanel();
        loadPanel = new JPanel();
        btnLoad = new JButton();
        bottomButtons = new JPanel();
        closeButton1 = new CloseButton();
        sideButtons = new JPanel();
        scroller = new JScrollPane();
        toolbar = new PanelReportIcons();

        setClosable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 0, 5));
        jPanel1.setLayout(new java.awt.BorderLayout());

        topPanel.setLayout(new java.awt.BorderLayout());

        jPanel1.add(topPanel, java.awt.BorderLayout.NORTH);

        // The zero preferred size hides the filter column until addFilterPane sets a real size.
        filterPanel.setPreferredSize(new java.awt.Dimension(0, 0));
        filterPanel.setLayout(new java.awt.BorderLayout());

        inner.setPreferredSize(new java.awt.Dimension(0, 0));
        inner.setLayout(new java.awt.BorderLayout());

        loadPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        btnLoad.setText("Load");
        btnLoad.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                modelLoad();
            }
        });
        loadPanel.add(btnLoad);

        // The Load button sits under any filter pane inside inner and runs modelLoad.
        inner.add(loadPanel, java.awt.BorderLayout.SOUTH);

        filterScrollPane.setViewportView(inner);

        filterPanel.add(filterScrollPane, java.awt.BorderLayout.CENTER);

        jPanel1.add(filterPanel, java.awt.BorderLayout.WEST);

        closeButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButton1ActionPerformed(evt);
            }
        });

        bottomButtons.add(closeButton1);

        jPanel1.add(bottomButtons, java.awt.BorderLayout.SOUTH);

        sideButtons.setLayout(new java.awt.BorderLayout());

        jPanel1.add(sideButtons, java.awt.BorderLayout.EAST);

        // Clicks on the scroll pane are passed to handleMouseClickedEvent.
        scroller.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                scrollerMouseClicked(evt);
            }
        });

        jPanel1.add(scroller, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        getContentPane().add(toolbar, java.awt.BorderLayout.NORTH);

        pack();
    }//GEN-END:initComponents

    private void scrollerMouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_scrollerMouseClicked
    {//GEN-HEADEREND:event_scrollerMouseClicked
        handleMouseClickedEvent(evt);
    }//GEN-LAST:event_scrollerMouseClicked

    private void closeButton1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_closeButton1ActionPerformed
    {//GEN-HEADEREND:event_closeButton1ActionPerformed
        // Disposes the frame; DISPOSE_ON_CLOSE gives the title-bar close button the same effect.
        this.dispose();
    }//GEN-LAST:event_closeButton1ActionPerformed

    public void handleMouseClickedEvent(MouseEvent evt)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }



     //GEN-BEGIN:variables
    // Variables declaration - do not modify
    private JPanel bottomButtons;
    private JButton btnLoad;
    private CloseButton closeButton1;
    private JPanel filterPanel;
    private JScrollPane filterScrollPane;
    private JPanel inner;
    private JPanel jPanel1;
    private JPanel loadPanel;
    private JScrollPane scroller;
    private JPanel sideButtons;
    private PanelReportIcons toolbar;
    private JPanel topPanel;
    // End of variables declaration//GEN-END:variables


}
