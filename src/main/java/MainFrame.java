/*
 * Opens a Swing window whose Start button runs a background scrape with the Jaunt library and
 * writes what it finds into an Excel workbook through Apache POI. start() builds a SwingWorker:
 * doInBackground reads a sitemap page, visits each category link, then each product link, and
 * fills one sheet row per product. It saves the file after each product and publishes a running
 * count. process and done run on the Swing event thread and update the count label, the status
 * label and the button, which are the state shared between the frame and the worker.
 */
import com.jaunt.Element;
import com.jaunt.Elements;
import com.jaunt.JauntException;
import com.jaunt.UserAgent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class MainFrame extends JFrame{

    private JLabel countLabel = new JLabel("0");
    private JLabel statusLabel = new JLabel("Parsing status: ");
    private JButton startButton = new JButton("Start");

    public MainFrame(String title) {
                super(title);

        setLayout(new GridBagLayout());

        // One constraints object is reused, and its fields are reset before each add. Only gridy
        // differs, so the components stack with the button in row 0, status in row 2 and count in
        // row 3.
        GridBagConstraints gc = new GridBagConstraints();

        gc.fill = GridBagConstraints.NONE;
        gc.gridx =0;
        gc.gridy =3;
        gc.weightx=1;
        gc.weighty=1;
        add(countLabel, gc);

        gc.gridx =0;
        gc.gridy =2;
        gc.weightx=1;
        gc.weighty=1;
        add(statusLabel, gc);

        gc.gridx =0;
        gc.gridy =0;
        gc.weightx=1;
        gc.weighty=1;
        add(startButton, gc);

        startButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The button stays disabled until the run is done, so one worker at a time writes the file.
                start();
            }
        });


        // Making the frame visible comes last, after all components are added and the listener is
        // wired.
        setSize(300,400);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setVisible(true);


    }

    /**
     * Runs on the event thread. The scrape and file writes happen in doInBackground, off that
     * thread, so the window stays responsive.
     */
    private void start(){
        System.out.println("start");
        startButton.setEnabled(false);
        SwingWorker<Boolean,Integer> worker = new SwingWorker<Boolean, Integer>() {
            @Override
            protected Boolean doInBackground() throws Exception {
                // i counts product links and also serves as the sheet row index. The first product
                // goes in row 1, so row 0 stays empty. If a visit throws before createRow, that
                // row number is skipped and left blank.
                int i=0;
                try{
                    UserAgent userAgent;
                    String filename = "100mile.xls";
                    HSSFWorkbook workbook = new HSSFWorkbook();
                    HSSFSheet sheet = workbook.createSheet("FirstSheet");

                    // A fresh UserAgent is made for every page visited, here and in both loops
                    // below.
                    userAgent = new UserAgent();
                    userAgent.settings.autoSaveAsHTML = true;

                    userAgent.visit("http://100mile.ru/sitemap");

                Element body = userAgent.doc.findFirst("<body>");
                // Each findEach step narrows the search one level deeper, ending at the links
                // inside the third nested list level under the category tree.
                Elements categories = body.findEach("<div class=categTree>")
                        .findEach("<ul class=tree")
                        .findEach("<li>")
                        .findEach("<ul>")
                        .findEach("<ul>")
                        .findEach("<li>")
                        .findEach("<ul>")
                        .findEach("<a>");

                    for (Element category : categories) {
                        userAgent = new UserAgent();
                        userAgent.settings.autoSaveAsHTML = true;
                        userAgent.visit(category.getAt("href"));
                        Element elemchildbody = userAgent.doc.findFirst("<body>");
                        Elements productLinks = elemchildbody.findEach("<ul id=product_list>").findEach("<li>").findEvery("<a class=product_link>");
                        for(Element c : productLinks){
                            // Any exception for one product is printed and the loop moves on. The
                            // save and publish below still run for that product.
                            try {
                                // Skips links without an href
                                c.getAt("href");

                                i++;


                                    userAgent = new UserAgent();
                                    userAgent.settings.autoSaveAsHTML = true;
                                    userAgent.visit(c.getAt("href"));
                                    Elements elemchildbodychild = userAgent.doc.findEach("<div id=center_column>");
                                    Elements imgList = elemchildbodychild.findEach("<ul id=thumbs_list_frame>").findEach("<li>");
                                    // Columns 0 to 6 hold link, title, category HTML, description,
                                    // specifications, reference and price. Columns from 7 onward
                                    // hold one cell per thumbnail.
                                    HSSFRow rowhead = sheet.createRow(i);
                                    rowhead.createCell(0).setCellValue(c.getAt("href"));
                                    rowhead.createCell(1).setCellValue(c.getAt("title"));
                                    rowhead.createCell(2).setCellValue(category.innerHTML());
                                    System.out.println("Parsing page "+ c.getAt("href"));
                                    System.out.println("Find Product "+i);


                                    // Each optional block is checked with size() > 0 before it is
                                    // read, so a missing block only leaves its cell empty.
                                    if(userAgent.doc.findEach("<div id=center_column>").findEvery("<div id=more_info_block>").size() > 0){
                                        rowhead.createCell(3).setCellValue(userAgent.doc.findEach("<div id=center_column>").findEvery("<div id=more_info_block>").findEach("<p>").innerText());
                                    }
                                    // Cell 4 takes the HTML of the first paragraph matching that
                                    // exact bold heading, not the whole description.
                                    if(userAgent.doc.findEach("<div id=center_column>").findEvery("<div id=more_info_block>").findEach("<p>").findEvery("<strong>Технические характеристики:").size() > 0){
                                        rowhead.createCell(4).setCellValue(userAgent.doc.findEach("<div id=center_column>").findEvery("<div id=more_info_block>").findEvery("<p><strong>Технические характеристики:</strong></p>").getElement(0).innerHTML());
                                    }

                                    if(userAgent.doc.findEach("<div id=center_column>").findEvery("<p id=product_reference>").findEvery("span").size() > 0){
                                        rowhead.createCell(5).setCellValue(userAgent.doc.findEach("<div id=center_column>").findFirst("<p id=product_reference>").findEvery("span").innerText());
                                    }
                                    if(userAgent.doc.findEach("<div id=center_column>").findEvery("<span class=our_price_display").size() > 0){
                                        rowhead.createCell(6).setCellValue(userAgent.doc.findEach("<div id=center_column>").findFirst("<span class=our_price_display").findEvery("span").innerText());
                                    }
                                    // Example: reference text R with three thumbnail items gives
                                    // R_0, R_1 and R_2 in cells 7, 8 and 9. If the reference
                                    // paragraph is missing, findFirst throws here, and the row
                                    // keeps only the cells already set.
                                    for(int x = 0; x < imgList.size(); x++){

                                        rowhead.createCell(x+7).setCellValue(userAgent.doc.findEach("<div id=center_column>").findFirst("<p id=product_reference>").findEvery("span").innerText() + "_" +  x);
                                    }
                                    }catch (Exception e){
                                        System.err.println(e);
                                    }
                                    // Save the workbook after each product

                                    FileOutputStream out = new FileOutputStream(filename);
                                    workbook.write(out);
                                    out.close();



                                // The count is published even when the product's row was cut short
                                // by an exception, because the save and publish come after the
                                // catch.
                                publish(i);

                        }

                }

                    // True is returned only after every category has been walked.
                    return true;
                }catch( JauntException e){                      //if an HTTP/connection error occurs, handle JauntException.
                    // A failed category visit lands here too, stopping all remaining categories,
                    // not just that one.
                    System.err.println(e);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void process(List<Integer> chunks) {
                // Several publish calls can arrive batched in one chunk list. Only the last is
                // shown, which is the highest because i only grows.
                Integer value  = chunks.get(chunks.size()-1);
                countLabel.setText("Count search Products: "+ value);

            }

            @Override
            protected void done() {
                // The button is re-enabled before get(), so it comes back even if reading the
                // result fails.
                startButton.setEnabled(true);
                try {
                    // get() returns doInBackground's value. An uncaught exception from there
                    // arrives as ExecutionException, and then the status label is left unchanged.
                    Boolean status = get();
                    statusLabel.setText("Complited: " + status);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        };
        worker.execute();
    }
}
