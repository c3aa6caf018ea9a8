/*
 * Runs the main window's actions on the one open book cover: creating, opening a document or
 * template, saving, closing, editing properties, undo, and exporting to PDF or image files. The
 * open document lives in currentDocumentFile, the static currentBookCoverData and
 * isCurrentTemplate. Each action that replaces it shows the front panel through
 * EditorWindowManager, refreshes the elements menu and calls updateEnable. Loading, saving and
 * exporting run through ProcessRunnerUtil with a CustomRunnable, and most actions catch exceptions
 * and show them with Util.showError. The UndoEngine singleton is wired up in the constructor and
 * reset whenever the document is replaced.
 */
package bcg;

import bcg.commands.DocumentState;
import bcg.commands.UndoEngine;
import bcg.configuration.AboutDialog;
import bcg.error.ErrorReportDialog;
import bcg.license.LicenseDialog;
import bcg.license.LicenseEngine;
import bcg.license.LicenseInformation;
import bcg.license.TrialLicenseRestrictionDialog;
import bcg.panels.CoverEditionPanel;
import bcg.persistence.BookCoverData;
import bcg.persistence.CoverPersistence;
import bcg.persistence.MissingFontDialog;
import bcg.persistence.PdfGenerator;
import bcg.updater.UpdateDialog;
import bcg.util.BareBonesBrowserLaunch;
import bcg.util.DirectoryUtil;
import bcg.util.ExtensionFileFilter;
import bcg.util.FileChooserUtil;
import bcg.util.ProcessRunnerUtil;

import java.awt.color.ColorSpace;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

public class MainFrameController {

	private AbstractMainFrame mainFrame;
	private EditorWindowManager editorWindowManager = null;
	/**
	 * File the document was loaded from or last saved to; null for a new unsaved cover and after
	 * closing, which makes save() go through saveAs().
	 */
	private File currentDocumentFile = null;
	/**
	 * Static, so the same value is seen through every controller and from any class as
	 * MainFrameController.currentBookCoverData; null while no cover is open.
	 */
	public static BookCoverData currentBookCoverData = null;
	/**
	 * True after openTemplate, so that save() asks for a new file instead of writing over the
	 * template; cleared by open, newDocument and a successful saveAs.
	 */
	private boolean isCurrentTemplate = false;

	/**
	 * Filters of the last export chooser, indexed 0 PDF, 1 PNG, 2 JPEG, 3 TIFF;
	 * generatePdfChooseFiles finds the chosen format by comparing references against this array,
	 * so it must be the array the chooser was built with.
	 */
	private ExtensionFileFilter[] extensionFileFilter;

	public MainFrameController(AbstractMainFrame mainFrame) {
		this.mainFrame = mainFrame;
		this.editorWindowManager = new EditorWindowManager(mainFrame, this);
		// When the editor window reports closing, the document fields and elements menu are
		// cleared; unlike closeDocument, the undo history is not reset here.
		editorWindowManager.setCloseListener(new EditorWindowManager.CloseListener() {
			public void closed() {
				currentDocumentFile = null;
				currentBookCoverData = null;
				mainFrame.getElementsMenu().clear();
				mainFrame.updateEnable();
			}
		});

		mainFrame.getElementsMenu().setEditorWindowManager(editorWindowManager);

		// Undo commands get the menu, frame and controller so they can re-apply document data, and
		// the listener refreshes enabled menu items each time the undo list changes.
		UndoEngine.getInstance().setElementsMenu(mainFrame.getElementsMenu());
		UndoEngine.getInstance().setMainFrame(mainFrame);
		UndoEngine.getInstance().setMainFrameController(this);
		UndoEngine.getInstance().setListener(new UndoEngine.Listener() {

			public void undoListUpdated() {
				mainFrame.updateEnable();
			}
		});
	}

	public BookCoverData getDocumentData() {
		return currentBookCoverData;
	}

	public boolean canUndo() {
		return UndoEngine.getInstance().canUndo();
	}

	public void undo() {
		try {
			UndoEngine.getInstance().undo();
			mainFrame.updateEnable();
		} catch (Exception e) {
			Util.showError(this.mainFrame, e);
		}
	}

	/**
	 * Clears the document fields, closes the editor, and resets the undo history so that undo
	 * cannot act on a cover that is no longer open.
	 */
	public void closeDocument() {
		try {
			this.currentDocumentFile = null;
			this.currentBookCoverData = null;
			editorWindowManager.close();
			mainFrame.getElementsMenu().clear();
			UndoEngine.getInstance().reset();
			mainFrame.updateEnable();
		} catch (Exception e) {
			Util.showError(this.mainFrame, e);
		}
	}

	/**
	 * Requires an open document, since the front panel is always carried over from the current
	 * data. A back panel already present in newData is kept; otherwise a two-sided cover reuses
	 * the old back, or gets a blank panel when the old cover had one side. Nothing is added to the
	 * undo history here.
	 */
	public void setDocumentData(BookCoverData newData) {
		newData.front = this.currentBookCoverData.front;
		if (newData.sides == 2 && newData.back == null) {
			if (this.currentBookCoverData.sides == 1) {
				newData.back = new CoverEditionPanel();
			} else {
				newData.back = this.currentBookCoverData.back;
			}
		}

		this.currentBookCoverData = newData;
		this.currentBookCoverData.updateEditorPanes();
		mainFrame.getElementsMenu().updateDocumentData(currentBookCoverData);
		editorWindowManager.rulePanel.setBookCoverData(newData);
		editorWindowManager.rulePanel.repaint();
	}

	/**
	 * The state is snapshotted before the modal dialog opens; setVisible blocks until it closes,
	 * and a null result from the panel means the user cancelled.
	 */
	public void showProperties() {
		try {
			AbstractDocumentPropertiesPanel propertiesPanel = App.getInstance().getDocumentPropertiesPanel();
			JDialog dialog = Util.createDialog(mainFrame, propertiesPanel, propertiesPanel.getTitle(), 0);
			propertiesPanel.setDialog(dialog);
			propertiesPanel.setType(AbstractDocumentPropertiesPanel.TYPE_MODIFY);
			propertiesPanel.setBookCoverData(currentBookCoverData);
			DocumentState documentState = new DocumentState();
			documentState.saveState(this.currentBookCoverData);
			dialog.setVisible(true);
			if (propertiesPanel.getBookCoverData() != null) {
				BookCoverData newData = propertiesPanel.getBookCoverData();
				BookCoverData oldData = this.currentBookCoverData;
				newData.front = this.currentBookCoverData.front;
				// Unlike setDocumentData, the back is replaced whenever the new data has two
				// sides, even if the panel supplied one; going from two sides to one leaves
				// newData.back as the panel set it.
				if (newData.sides == 2) {
					if (this.currentBookCoverData.sides == 1) {
						newData.back = new CoverEditionPanel();
					} else {
						newData.back = this.currentBookCoverData.back;
					}
				}

				this.currentBookCoverData = newData;
				this.currentBookCoverData.updateEditorPanes();
				mainFrame.getElementsMenu().updateDocumentData(currentBookCoverData);

				editorWindowManager.rulePanel.setBookCoverData(newData);
				editorWindowManager.rulePanel.repaint();

				// Undo gets the pre-dialog snapshot plus both data objects so it can put the old
				// properties back.
				UndoEngine.getInstance().addUndo(documentState, newData, oldData);
			}
		} catch (Exception e) {
			Util.showError(this.mainFrame, e);
		}
	}

	public void showAbout() {
		try {
			AboutDialog aboutDialog = new AboutDialog(mainFrame, true);
			aboutDialog.setVisible(true);
		} catch (Exception e) {
			Util.showError(this.mainFrame, e);
		}
	}

	public void showHelp() {
		try {
			BareBonesBrowserLaunch.openURL(App.getInstance().getHelpUrl());
		} catch (Exception e) {
			Util.showError(this.mainFrame, e);
		}
	}

	public void openUpdater() {
		try {
			UpdateDialog dialog = new UpdateDialog(this.mainFrame, true);
			dialog.pack();
			dialog.setLocationRelativeTo(this.mainFrame);
			dialog.go();
			dialog.show();
		} catch (Exception ex) {
			Util.showError(this.mainFrame, ex);
		}
	}

	public void seeLicense() {
		LicenseDialog dialog = new LicenseDialog(mainFrame, true);
		dialog.loadLicense();
		dialog.show();
	}

	public void reportError() {
		ErrorReportDialog dialog = new ErrorReportDialog(mainFrame, true);
		dialog.show();
	}

	/**
	 * The side label is added to the image filter names, for example "PNG [front] (*.png)". With
	 * format -1 the offered filters depend on the colour model and PDF is preselected; any other
	 * value shows only that one filter.
	 */
	private FileChooserUtil generatePdfBuildFileChooser(String side, int format) {
		FileChooserUtil fileChooserUtil = new FileChooserUtil(this.mainFrame, true);
		fileChooserUtil.cleanFilters();
		extensionFileFilter = new ExtensionFileFilter[] {
				new ExtensionFileFilter(".pdf", "PDF (*.pdf)"),
				new ExtensionFileFilter(".png", "PNG " + side + " (*.png)"),
				new ExtensionFileFilter(new String[] { ".jpg", ".jpeg" }, "JPEG " + side + " (*.jpg, *.jpeg)"),
				new ExtensionFileFilter(new String[] { ".tif", ".tiff" }, "TIFF " + side + " (*.tif, *.tiff)") };
		if (format == -1) {
			ExtensionFileFilter[] tmp;
			// An RGB document is offered PDF, PNG and JPEG. Any other model gets PDF and TIFF.
			if (currentBookCoverData.colorModel == ColorSpace.TYPE_RGB) {
				tmp = new ExtensionFileFilter[] { extensionFileFilter[0], extensionFileFilter[1], extensionFileFilter[2] };
			} else {
				tmp = new ExtensionFileFilter[] { extensionFileFilter[0], extensionFileFilter[3] };
			}
			fileChooserUtil.addFilter(tmp);
			fileChooserUtil.setFileFilter(extensionFileFilter[0]);
		} else {
			fileChooserUtil.addFilter(extensionFileFilter[format]);
			fileChooserUtil.setFileFilter(extensionFileFilter[format]);
		}
		fileChooserUtil.setCurrentDirectory(DirectoryUtil.getLastDirectory());
		return fileChooserUtil;
	}

	/**
	 * Returns {File[] with one entry per side, Integer format index, boolean[] trim-mark flags},
	 * or null when either chooser is cancelled.
	 */
	private Object[] generatePdfChooseFiles() throws Exception {
		File[] result = new File[this.currentBookCoverData.sides];
		boolean[] printTrimMarks = new boolean[this.currentBookCoverData.sides];
		FileChooserUtil fileChooserUtil = null;
		if (this.currentBookCoverData.sides == 1) {
			fileChooserUtil = generatePdfBuildFileChooser("", -1);
		} else {
			fileChooserUtil = generatePdfBuildFileChooser("[front]", -1);
		}
		fileChooserUtil.setOptions(new String[] { "Print trim marks" });
		fileChooserUtil.showSaveDialog();
		int returnVal = fileChooserUtil.getResult();
		// Any result other than APPROVE_OPTION is treated as cancel.
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		DirectoryUtil.setLastDirectory(fileChooserUtil.getSelectedFile().getParentFile());
		result[0] = fileChooserUtil.getSelectedFile();
		printTrimMarks[0] = fileChooserUtil.getOptionValues()[0];
		// The loop leaves format at the index of the filter the user picked.
		int format = 0;
		for (format = 0; format < extensionFileFilter.length; format++) {
			if (extensionFileFilter[format] == fileChooserUtil.getFileFilter()) {
				break;
			}
		}
		// PDF puts both sides in one file, so a back file is asked for only for image formats, and
		// that chooser is locked to the front's format. Example: two sides, front saved as TIFF,
		// then a second chooser offering only "TIFF [back]".
		if (this.currentBookCoverData.sides == 2 && format != 0) {
			fileChooserUtil = generatePdfBuildFileChooser("[back]", format);
			fileChooserUtil.showSaveDialog();
			returnVal = fileChooserUtil.getResult();
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			DirectoryUtil.setLastDirectory(fileChooserUtil.getSelectedFile().getParentFile());
			result[1] = fileChooserUtil.getSelectedFile();
			printTrimMarks[1] = fileChooserUtil.getOptionValues()[0];
		} else if (this.currentBookCoverData.sides == 2) {
			result[1] = null;
		}
		return new Object[] { result, new Integer(format), printTrimMarks };
	}

	/**
	 * A restricted licence shows the trial dialog and returns before any file chooser opens.
	 */
	public void generatePdf() {
		try {
			LicenseInformation licenseInformation = LicenseEngine.getInstance().getLicenseInformation();
			if (licenseInformation.isRestricted()) {
				TrialLicenseRestrictionDialog dialog = new TrialLicenseRestrictionDialog(this.mainFrame, true);
				dialog.show();
				return;
			}

			Object[] chooserResults = generatePdfChooseFiles();
			if (chooserResults == null) {
				return;
			}

			final File[] files = (File[]) chooserResults[0];
			final int format = ((Integer) chooserResults[1]).intValue();
			final boolean[] printTrimMarks = ((boolean[]) chooserResults[2]);

			// Both arrays are indexed by the same format number as the filters; the empty entry at
			// 0 is never used because PDF goes through generate rather than generateImage.
			String[] extensions = { ".pdf", ".png", ".jpg", ".tif" };
			String[] formats = { "", "png", "jpeg", "tiff" };

			final PdfGenerator pdfGenerator = new PdfGenerator();
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null) {
					// A name without a dot gets the format's extension: "cover" as format 1
					// becomes "cover.png", while "cover.v2" is left as it is.
					if (files[i].getName().indexOf(".") == -1) {
						files[i] = new File(files[i].getAbsolutePath() + extensions[format]);
					}
				}
			}

			// The runnable reads currentBookCoverData and currentDocumentFile when it runs. For
			// PDF only files[0] and printTrimMarks[0] are used.
			ProcessRunnerUtil processRunner = new ProcessRunnerUtil(new ProcessRunnerUtil.CustomRunnable() {
				public void run() throws Exception {
					if (format == 0) {
						pdfGenerator.generate(currentBookCoverData, files[0], currentDocumentFile, printTrimMarks[0]);
					} else {
						pdfGenerator.generateImage(currentBookCoverData, files, formats[format], currentDocumentFile, printTrimMarks);
					}
				}
			}, this.mainFrame, "Printable", "Generating printable...");
			processRunner.start();
		} catch (Exception e) {
			Util.showError(this.mainFrame, e);
		}
	}

	/**
	 * Creates a new cover from the properties dialog. Setting TYPE_NEW before the dialog is created
	 * differs from showProperties, which sets TYPE_MODIFY after.
	 */
	public void newDocument() {
		try {
			AbstractDocumentPropertiesPanel propertiesPanel = App.getInstance().getDocumentPropertiesPanel();
			propertiesPanel.setType(AbstractDocumentPropertiesPanel.TYPE_NEW);
			JDialog dialog = Util.createDialog(mainFrame, propertiesPanel, propertiesPanel.getTitle(), 0);
			propertiesPanel.setDialog(dialog);

			dialog.setVisible(true);
			BookCoverData bookCoverData = propertiesPanel.getBookCoverData();

			// A null result means the dialog was cancelled, and the open document is left
			// untouched.
			if (bookCoverData == null) {
				return;
			}

			this.currentDocumentFile = null;
			this.currentBookCoverData = bookCoverData;
			this.isCurrentTemplate = false;

			// A new cover always starts with empty edition panels; a one-sided cover keeps
			// whatever back value the panel produced.
			this.currentBookCoverData.front = new CoverEditionPanel();
			if (this.currentBookCoverData.sides == 2) {
				this.currentBookCoverData.back = new CoverEditionPanel();
			}
			this.currentBookCoverData.updateEditorPanes();
			editorWindowManager.showCover(this.currentBookCoverData.front, mainFrame.getBounds());
			mainFrame.getElementsMenu().setDocumentData(this.currentBookCoverData);
			mainFrame.updateEnable();
			UndoEngine.getInstance().reset();
		} catch (Exception e) {
			Util.showError(this.mainFrame, e);
		}
	}

	/**
	 * The open document is closed only after a file was chosen, so cancelling the chooser keeps it
	 * open.
	 */
	public void openTemplate() {
		try {
			FileChooserUtil fileChooserUtil = new FileChooserUtil(this.mainFrame);
			fileChooserUtil.addFilter(new ExtensionFileFilter(getTemplateExtensionEnd(), getTemplateDescription()));
			fileChooserUtil.setCurrentDirectory(DirectoryUtil.getLastDirectory());

			int returnVal = fileChooserUtil.showOpenDialog();
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}
			DirectoryUtil.setLastDirectory(fileChooserUtil.getCurrentDirectory());

			closeDocument();

			final MissingFontDialog mfd = new MissingFontDialog(mainFrame, true);
			final CoverPersistence coverPersistence = new CoverPersistence();
			// The missing-font dialog is handed to the loader as its listener, so it can be shown
			// while the template loads.
			coverPersistence.coverLoadListener = mfd;
			OpenRunnable openRunnable = new OpenRunnable() {
				public void run() throws Exception {
					this.documentData = coverPersistence.load(fileChooserUtil.getSelectedFile());
				}
			};

			ProcessRunnerUtil processRunner = new ProcessRunnerUtil(openRunnable, this.mainFrame, "Open",
					"Opening template...");
			// start returns false when the load did not finish, and the editor is then not shown.
			boolean started = processRunner.start();
			this.currentDocumentFile = fileChooserUtil.getSelectedFile();
			this.isCurrentTemplate = true;
			if (!started) {
				return;
			}
			this.currentBookCoverData = openRunnable.documentData;
			editorWindowManager.showCover(this.currentBookCoverData.front, mainFrame.getBounds());
			mainFrame.getElementsMenu().setDocumentData(this.currentBookCoverData);
			mainFrame.updateEnable();
		} catch (Exception e) {
			Util.showError(this.mainFrame, e);
		}
	}

	/**
	 * Same flow as openTemplate, but the file and data are stored only after the load finishes,
	 * and the template flag is cleared so save() writes back to this file.
	 */
	public void open() {
		try {
			FileChooserUtil fileChooserUtil = new FileChooserUtil(this.mainFrame);
			fileChooserUtil.addFilter(new ExtensionFileFilter(getDocumentExtensionEnd(), getDocumentDescription()));
			fileChooserUtil.setCurrentDirectory(DirectoryUtil.getLastDirectory());
			fileChooserUtil.setOptions(new String[] { "Add trim marksXXX" });

			int returnVal = fileChooserUtil.showOpenDialog();
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}
			DirectoryUtil.setLastDirectory(fileChooserUtil.getCurrentDirectory());

			closeDocument();
			final CoverPersistence coverPersistence = new CoverPersistence();
			coverPersistence.coverLoadListener = new MissingFontDialog(mainFrame, true);
			OpenRunnable openRunnable = new OpenRunnable() {
				public void run() throws Exception {
					this.documentData = coverPersistence.load(fileChooserUtil.getSelectedFile());
				}
			};

			ProcessRunnerUtil processRunner = new ProcessRunnerUtil(openRunnable, this.mainFrame, "Open",
					"Opening cover...");
			boolean r = processRunner.start();
			if (!r) {
				return;
			}
			this.currentDocumentFile = fileChooserUtil.getSelectedFile();
			this.currentBookCoverData = openRunnable.documentData;
			this.isCurrentTemplate = false;
			editorWindowManager.showCover(this.currentBookCoverData.front, mainFrame.getBounds());

			mainFrame.getElementsMenu().setDocumentData(this.currentBookCoverData);
			mainFrame.updateEnable();
		} catch (Exception e) {
			Util.showError(this.mainFrame, e);
		}
	}

	/**
	 * Carries the loaded data out of the runnable; callers read documentData only after start has
	 * returned true.
	 */
	private abstract class OpenRunnable implements ProcessRunnerUtil.CustomRunnable {
		public BookCoverData documentData = null;
	}

	/**
	 * With no file yet, or a template open, saving becomes saveAs so a file is chosen first.
	 */
	public void save() {
		try {
			if (this.currentDocumentFile == null || this.isCurrentTemplate) {
				saveAs();
			} else {
				final CoverPersistence p = new CoverPersistence();
				ProcessRunnerUtil processRunner = new ProcessRunnerUtil(new ProcessRunnerUtil.CustomRunnable() {
					public void run() throws Exception {
						p.save(currentDocumentFile, currentBookCoverData, currentDocumentFile);
					}
				}, this.mainFrame, "Save", "Saving cover...");
				// The document is marked saved only when the save ended well.
				if (processRunner.start()) {
					UndoEngine.getInstance().updateSaved();
					mainFrame.updateEnable();
				}
			}
		} catch (Exception e) {
			Util.showError(this.mainFrame, e);
		}
	}

	/**
	 * A name without a dot gets the document extension: "mycover" becomes "mycover" plus "." and
	 * App's file extension.
	 */
	public void saveAs() {
		try {
			FileChooserUtil fileChooserUtil = new FileChooserUtil(this.mainFrame);
			fileChooserUtil.addFilter(new ExtensionFileFilter(getDocumentExtensionEnd(), getDocumentDescription()));
			fileChooserUtil.setCurrentDirectory(DirectoryUtil.getLastDirectory());

			fileChooserUtil.showSaveDialog();
			int returnVal = fileChooserUtil.getResult();
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				try {
					DirectoryUtil.setLastDirectory(fileChooserUtil.getCurrentDirectory());
					final CoverPersistence p = new CoverPersistence();
					File f = fileChooserUtil.getSelectedFile();
					if (f.getName().indexOf(".") == -1) {
						f = new File(f.getAbsolutePath() + getDocumentExtensionEnd());
					}
					final File finalFile = f;
					ProcessRunnerUtil processRunner = new ProcessRunnerUtil(new ProcessRunnerUtil.CustomRunnable() {
						public void run() throws Exception {
							// The file and template fields change only after p.save returns
							// normally, so an exception leaves the previous file and template flag
							// in place.
							p.save(finalFile, currentBookCoverData, currentDocumentFile);
							isCurrentTemplate = false;
							currentDocumentFile = finalFile;
						}
					}, this.mainFrame, "Save", "Saving cover...");
					if (processRunner.start()) {
						UndoEngine.getInstance().updateSaved();
						mainFrame.updateEnable();
					}
				} catch (Exception e) {
					Util.showError(this.mainFrame, e);
				}
			}
		} catch (Exception e) {
			Util.showError(this.mainFrame, e);
		}
	}

	/**
	 * Extension and description helpers build ".ext" and "Description (*.ext)" from App's
	 * settings, for both documents and templates.
	 */
	private String getDocumentExtensionEnd() {
		return "." + App.getInstance().getFileExtension();
	}

	private String getDocumentDescription() {
		return App.getInstance().getFileDescription() + " (*." + App.getInstance().getFileExtension() + ")";
	}

	private String getTemplateExtensionEnd() {
		return "." + App.getInstance().getFileTemplateExtension();
	}

	private String getTemplateDescription() {
		return App.getInstance().getFileTemplateDescription() + " (*." + App.getInstance().getFileTemplateExtension()
				+ ")";
	}
}
