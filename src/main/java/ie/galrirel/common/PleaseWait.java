/*
 * Shows a small internal frame titled with the given message and holding a progress bar, either
 * indeterminate or ranged 0 to 100. The constructor builds, shows and selects the frame. The
 * caller then adds it to a container, calls displayProgress to size, centre and paint it, and
 * feeds values through setValue.
 */
package ie.galrirel.common;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.JProgressBar;

public class PleaseWait extends JInternalFrame
{
	private JProgressBar pbar;
	
	
	public PleaseWait(String msg){
		this(msg,false);
	}
	
	public PleaseWait(String msg,boolean indeterminate)
	{
		super();
		initComponents();
		this.setTitle(msg);
		if(indeterminate){
			pbar.setIndeterminate(true);
		}else{
			this.setMaximum(100);
			this.setMinimum(0);
		}
		this.setVisible(true);
		try
		{
			// Selection can be vetoed; the veto is ignored and the frame stays visible.
			this.setSelected(true);
		}
		catch (PropertyVetoException e)
		{
		}
	}

	public void displayProgress(){
		this.setSize(200, 60);
		// Centres against the frame's parent container, so the frame must already be added to one.
		DCSUtils.centreMe(this.getParent(),this);
		// Paints at once instead of waiting for the event queue, so the frame appears while the
		// calling thread is still busy.
		this.paint(this.getGraphics());
	}
	
	private void initComponents(){
		pbar = new JProgressBar();
		
		this.getContentPane().setLayout(new GridBagLayout());
		
		pbar.setMinimumSize(new Dimension(180, 23));
		pbar.setPreferredSize(new Dimension(180, 23));
		pbar.setStringPainted(true);
		this.getContentPane().add(pbar,new GridBagConstraints());
		this.pack();
	}

	
	
	
		public void setMaximum(int max){
			pbar.setMaximum(max);
		}
		
		public void setMinimum(int min){
			pbar.setMinimum(min);
			
		}
	
		/*
		 Repaints the bar straight away so progress shows during long work.
		 */
			public void setValue(int prog){
				pbar.setValue(prog);
				pbar.paint(pbar.getGraphics());
			}
}
