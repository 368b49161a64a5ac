/*
 * Modal, always-on-top Swing dialog that asks for one line of text. showInputDialog builds a
 * label, a text field holding the default value and two buttons, then blocks in setVisible(true)
 * until a button hides the dialog. After that, getValue returns the trimmed text. The first button
 * only closes the dialog; the second clears the field and exits the application with code 10.
 */
package CROSS.global.swing;

import CROSS.global.app.App;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class InputDialog extends JDialog {
	private JTextField tb;
	private JButton bt1;
	private JButton bt2;
	private JLabel lbl;
	private boolean waiting = true;	
	
	@SuppressWarnings("deprecation")
	public void showInputDialog(String msgText, 
			String dialogTitle, String button1Text, String button2Text, String defaultValue) {

		setTitle(dialogTitle);
		setLayout(new BorderLayout());
		Container c = getContentPane();
		lbl = new JLabel(msgText);
		c.add(lbl, "North");
		tb = new JTextField(defaultValue, 25);
		c.add(tb, "Center");
		JPanel p1 = new JPanel();
		p1.setLayout(new FlowLayout());
		bt1 = new JButton(button1Text);
		bt1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Turning modality off and hiding the dialog releases the caller blocked in
				// showInputDialog.
				setModal(false);
				setVisible(false);
			}
		});
		p1.add(bt1);
		bt2 = new JButton(button2Text);
		bt2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setModal(false);
				setVisible(false);
				tb.setText("");
				App.getApp().exit(10);  //  todo - globalize the exit code
				
			}
		});
		p1.add(bt2);
		c.add(p1, "South");		
		setAlwaysOnTop(true);
		// Modality must be set before setVisible(true) so that the call blocks until a button
		// handler hides the dialog.
		setModal(true);
		pack();		
		setVisible(true);
		setFocusableWindowState(true);	
		
	}
	
	/**
	 * tb is created only in showInputDialog, so that method must run first.
	 */
	public String getValue() {
		return tb.getText().trim();
	}
}
