/*
 * Swing dialog that shows the current license state as text and lets the user load a license file
 * or open the purchase page. loadLicense forces LicenseEngine to reread the license and turns its
 * product, type and dates into a description in the read-only text area. The Load button passes
 * the chosen .lic file to LicenseEngine.loadLicense, which installs it only if it matches this
 * product, and then refreshes the text. The constructor does not fill the text, so callers must
 * call loadLicense before showing the dialog.
 */
package bcg.license;

import bcg.App;
import bcg.Util;
import bcg.util.BareBonesBrowserLaunch;
import bcg.util.ExtensionFileFilter;
import bcg.util.FileChooserUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class LicenseDialog extends JDialog
{
    /**
     * Owner frame, used as the parent of the file chooser.
     */
    private JFrame parentFrame;
    
    public LicenseDialog(JFrame parent, boolean modal)
    {
        super(parent, modal);
        
        initComponents();
        // Gives the text area a text field's font, so the message matches the rest of the UI
        // rather than the text area's default font.
        descriptionTextArea.setFont(new JTextField().getFont());
        // Replaces the fixed label set in initComponents with the application's name, so it must
        // run after initComponents.
        buyButton.setText("Buy " + App.getInstance().getAppName());
        
        // Packs again so the layout fits the new, possibly longer button label.
        pack();

        closeButton.requestFocus();
        parentFrame = parent;   
    }
    
    /**
     * If the forced reload fails, the error is only printed and info stays null, which shows
     * "Error reading license." instead of an error dialog. Only failures while building the text
     * reach Util.showError.
     */
    public void loadLicense()
    {
        try
        {
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            LicenseInformation info = null;
            try
            {
                info = LicenseEngine.getInstance().getLicenseInformation(true);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            String descriptionText = "";

            if ((info != null) && info.exists)
            {
               // The product check comes before the type checks, so a license for another product
               // shows the mismatch message whatever its type.
               if (info.product != App.getInstance().getApp())
               {
                   descriptionText = "License file is not for this product";
               }
               else if (info.type == LicenseInformation.TYPE_TRIAL)
               {
                   descriptionText = "Trial version, " + info.trialDaysLeft + " days left";
               }
               else if (info.type == LicenseInformation.TYPE_REGISTRED)
               {
                   // For example, a registered license with a null updatesThru ends with
                   // "Unlimited updates."; dates use the default locale's medium style.
                   descriptionText = "Registered to " + info.name + " on " +
                                    dateFormat.format(info.givenOn.getTime()) + ", license ID " +
                                    info.licenseId + "\n" +
                                    (info.updatesThru == null ? "Unlimited updates." : ("Updates thru " + dateFormat.format(info.updatesThru.getTime())));
               }
               else if (info.type == LicenseInformation.TYPE_RETAIL)
               {
                   descriptionText = "Retail version";
               }
               else
               {
                   descriptionText = "Unknown license type (" + info.type + ")";
               }
            }
            else
            {
               descriptionText = "Error reading license.";
            }

            // This test looks only at the license's own product value, so the edition line can
            // also follow the mismatch message.
            if ((info != null) && (info.product == 1) && ((info.type == LicenseInformation.TYPE_REGISTRED) || (info.type == LicenseInformation.TYPE_RETAIL)))
                descriptionText += "\n" + (info.isDelux() ? "Delux version." : "Standard version.");

            descriptionTextArea.setText(descriptionText);
        }
        catch (Exception e)
        {
            Util.showError(this, e);
        }
    }
    
    /**
     * Puts the text area in a borderless scroll pane above a right-aligned row of buy, load and
     * close buttons, and wires each button to its handler.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane1 = new JScrollPane();
        descriptionTextArea = new JTextArea();
        closeButton = new JButton();
        loadButton = new JButton();
        buyButton = new JButton();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("License Information");
        jScrollPane1.setBorder(null);
        descriptionTextArea.setColumns(20);
        descriptionTextArea.setEditable(false);
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setRows(5);
        descriptionTextArea.setWrapStyleWord(true);
        // Non-opaque, so the dialog background shows through and the text reads like a label.
        descriptionTextArea.setOpaque(false);
        jScrollPane1.setViewportView(descriptionTextArea);

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        loadButton.setText("Load License");
        loadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadButtonActionPerformed(evt);
            }
        });

        buyButton.setText("Buy BookCoverPro");
        buyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buyButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(buyButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(loadButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(closeButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(closeButton)
                    .add(loadButton)
                    .add(buyButton))
                .addContainerGap(15, Short.MAX_VALUE))
        );
        pack();
    }//GEN-END:initComponents
    
    /**
     * Cancelling the chooser does nothing. For any approved file the text is refreshed, and a file
     * for another product also raises an error message. Because loadLicense installs only matching
     * files, the text then still shows the previous license.
     */
    private void loadButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_loadButtonActionPerformed
    {//GEN-HEADEREND:event_loadButtonActionPerformed
        try
        {
            FileChooserUtil fileChooserUtil = new FileChooserUtil(parentFrame);
            fileChooserUtil.addFilter(new ExtensionFileFilter(".lic", "License File (*.lic)"));
            int returnVal = fileChooserUtil.showOpenDialog();

            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                LicenseInformation i = LicenseEngine.getInstance().loadLicense(fileChooserUtil.getSelectedFile());
                if (i.exists && (i.product != App.getInstance().getApp()))
                    Util.showError(this, "License Error", "The license is not for this product");
                loadLicense();
            }
        }
        catch (Exception e)
        {
            Util.showError(this, e);
        }
    }//GEN-LAST:event_loadButtonActionPerformed

    private void buyButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_buyButtonActionPerformed
    {//GEN-HEADEREND:event_buyButtonActionPerformed
        // Opens the application's purchase URL in the system browser.
        BareBonesBrowserLaunch.openURL(App.getInstance().getBuyUrl());
    }//GEN-LAST:event_buyButtonActionPerformed
    
    private void closeButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_closeButtonActionPerformed
    {//GEN-HEADEREND:event_closeButtonActionPerformed
        // Only hides the dialog; the window's close box disposes it instead, because of
        // DISPOSE_ON_CLOSE.
        setVisible(false);
    }//GEN-LAST:event_closeButtonActionPerformed
    
    /**
     * The components are public, assigned in initComponents, and reachable by other code.
     */
    public JButton buyButton;
    public JButton closeButton;
    public JTextArea descriptionTextArea;
    public JScrollPane jScrollPane1;
    public JButton loadButton;
    // End of variables declaration//GEN-END:variables
    
}
