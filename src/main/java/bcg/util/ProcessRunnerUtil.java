package bcg.util;

import bcg.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Runs a job on a worker thread while a modal dialog shows a message, so the window stays painted
 * and the job may wait on the event thread itself.
 */
public class ProcessRunnerUtil {

	public interface CustomRunnable {
		public void run() throws Exception;
	}

	private CustomRunnable runnable;
	private Component parent;
	private String title;
	private String message;
	private Throwable error = null;
	private boolean finished = false;

	public ProcessRunnerUtil(CustomRunnable runnable, Component parent, String title, String message) {
		this.runnable = runnable;
		this.parent = parent;
		this.title = title;
		this.message = message;
	}

	/**
	 * Returns when the job has ended: true when it ended well; otherwise the error is shown and
	 * false is returned.
	 */
	public boolean start() {
		// The owner is the parent's window, or the parent itself when it is a window. The dialog
		// gets an owner only when that window is a Frame.
		Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
		if (parent instanceof Window) {
			owner = (Window) parent;
		}
		final JDialog dialog = new JDialog(owner instanceof Frame ? (Frame) owner : null, title, true);
		// The dialog cannot be closed while the job runs.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JLabel label = new JLabel(message);
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		dialog.getContentPane().add(label, BorderLayout.CENTER);
		dialog.getContentPane().add(progressBar, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);

		Thread worker = new Thread(new Runnable() {
			public void run() {
				try {
					runnable.run();
				} catch (Throwable t) {
					// Any Throwable is kept and shown after the dialog closes.
					error = t;
				} finally {
					// Disposing on the event thread ends the modal loop that setVisible(true)
					// runs.
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							finished = true;
							dialog.dispose();
						}
					});
				}
			}
		});
		worker.start();
		// The dialog is hidden by the worker's last event, which the modal loop handles
		if (!finished) {
			dialog.setVisible(true);
		}
		try {
			// Waits until the worker has ended, and makes its write to error seen here.
			worker.join();
		} catch (InterruptedException e) {
			// An interrupted wait is reported like a failed job.
			error = e;
		}
		if (error != null) {
			Util.showError(parent, title, error);
			return false;
		}
		return true;
	}
}
