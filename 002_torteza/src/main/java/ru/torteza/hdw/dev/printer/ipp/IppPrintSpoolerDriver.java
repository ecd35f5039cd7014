/*
 * Prints HTML text on the system printer with the configured name, or on the default printer, by
 * rendering the text in a JavaFX WebView. Jobs added with print(PrinterJob) wait in a queue for
 * the single worker thread. Its run method first calls init to find the printer, build the page
 * layout, subscribe to print service events and create the WebView, then takes jobs one at a time
 * and passes this driver to each. print(String) splits its text at "<cut/>", loads each part into
 * the WebView on the FX thread, and waits on sync until the load worker finishes before printing
 * that page. The worker and FX threads share the finished flag and the sync monitor, and
 * attributeUpdate turns printer acceptance and queue length into device status.
 */
package ru.torteza.hdw.dev.printer.ipp;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.PrintResolution;
import javafx.print.Printer;
import javafx.print.PrinterAttributes;
import javafx.scene.web.WebView;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.QueuedJobCount;
import javax.print.event.PrintServiceAttributeEvent;
import javax.print.event.PrintServiceAttributeListener;

import org.apache.log4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.dev.printer.KkmModule;
import ru.torteza.hdw.dev.printer.PrintException;
import ru.torteza.hdw.dev.printer.PrintModule;
import ru.torteza.hdw.dev.printer.PrintSpooler;
import ru.torteza.hdw.dev.printer.spooler.PrintSpoolerDriver;
import ru.torteza.hdw.dev.printer.spooler.PrinterJob;
import ru.torteza.hdw.handling.DeviceInfo;

public class IppPrintSpoolerDriver extends BaseDevice implements PrintSpoolerDriver, PrintSpooler, Runnable, PrintModule, PrintServiceAttributeListener
{

    private static final String BASE_VERSION = "c2.0.0";
    private final String name;
    /**
     * Holds the one worker thread that runs run; the class exposes it through getThreads but never
     * starts it itself.
     */
    private final List<Thread> threads;
    private final Logger log;
    /**
     * Last QueuedJobCount seen, starting at 0, kept only so the queue size is logged once per
     * change.
     */
    private int lastQueueSize;
    /**
     * Unbounded, so print(PrinterJob) never blocks its caller; the worker takes jobs in arrival
     * order.
     */
    private final BlockingQueue<PrinterJob> jobs;
    /**
     * prn and pl are set by init. wv is assigned on the FX thread by WebViewCreator and stays null
     * if no printer is found.
     */
    private Printer prn;
    private PageLayout pl;
    private WebView wv;
    /**
     * Monitor for the handshake with the FX thread. A waiter clears finished before posting a
     * task, and the FX callback sets it and notifies under this lock, so a callback that completes
     * before wait is reached is still seen.
     */
    private final Object sync = new Object();
    private boolean finished;

    public IppPrintSpoolerDriver(String name, IppPrtOptions options, Logger log)
    {
        // The device class 1 and the name "ipp" match the DeviceInfo built in init.
        super(new DeviceId((short) 1, "ipp", (short) 0), BASE_VERSION, log);

        this.name = name;
        this.log = log;

        threads = new LinkedList<>();
        threads.add(new Thread(this, "drv(ipp)"));

        jobs = new LinkedBlockingQueue<>();
    }

    @Override
    public void print(PrinterJob job)
    {
        // Nulls are refused when a job is queued, so the worker never takes one.
        if (job == null) throw new NullPointerException("PrinterJob is null");
        jobs.add(job);
    }

    @Override
    public PrintSpooler getPrintSpooler()
    {
        // The driver is its own spooler, so jobs submitted through it reach the same queue.
        return this;
    }

    @Override
    public List<Thread> getThreads()
    {
        return threads;
    }

    @Override
    public void run()
    {
        log.info("Start");

        try
        {
            // Runs before the loop so that the printer, page layout and WebView exist before the
            // first job; an interrupt during init skips the loop entirely.
            init();

            while (!Thread.currentThread().isInterrupted())
            {
                // Blocks until a job arrives; an interrupt here throws and ends the loop.
                PrinterJob pj = jobs.take();
                pj.print(this);
            }
        } catch (InterruptedException ex)
        {
            // Restores the interrupt flag that the exception cleared.
            Thread.currentThread().interrupt();
            log.info("Interupted");
        }
        log.info("Stop");
    }

    @Override
    public KkmModule getKkmModule()
    {
        return null;
    }

    @Override
    public void print(String text) throws PrintException, IOException
    {
        log.info("Print text: " + text);
        // Null or empty text is only logged; nothing is printed.
        if (text != null && !text.isEmpty())
        {
            if (wv == null)
            {
                log.error("WebView is not created, text is not printed");
                return;
            }
            // Each part between "<cut/>" markers prints as its own job. "A<cut/>B" gives two
            // parts, but split drops trailing empty parts, so "A<cut/>" gives one.
            String[] docs = text.split("<cut/>");
            log.info("Total docs: " + docs.length);
            for (String doc : docs)
            {
                // Cleared before posting so that the wait below blocks until this part's load
                // ends, not an earlier one's.
                finished = false;
                // WebView content is changed on the FX thread, while this thread waits for the
                // load listener instead.
                Platform.runLater(new IppPrintSpoolerDriver.ContentLoader(doc));

                log.info("Content send, expect the download is complete");

                try
                {
                    synchronized (sync)
                    {
                        if (!finished)
                        {
                            sync.wait();
                        }
                    }
                } catch (InterruptedException ex)
                {
                    // An interrupt abandons the remaining parts and keeps the flag set, so the
                    // worker loop in run stops.
                    Thread.currentThread().interrupt();
                    log.info("Interupted");
                    return;
                }

                log.info("Download is complete");

                javafx.print.PrinterJob job = javafx.print.PrinterJob.createPrinterJob(prn);
                // When no JavaFX job can be created, the part is skipped without error.
                if (job != null)
                {
                    job.jobStatusProperty().addListener(new IppPrintSpoolerDriver.PrinterJobListener());
                    log.info("Send it to printer");
                    // Lays the loaded WebView out on the page layout from init.
                    boolean success = job.printPage(pl, wv);
                    log.info("Is succes: " + success);
                    if (success)
                    {
                        job.endJob();
                    }
                }
                log.info("Done");
            }
        }
    }

    public void init() throws InterruptedException
    {

        log.info("Init printer: " + name);

        PrintService service = null;

        // With no configured name, the search is skipped and the system defaults are used for both
        // lookups.
        if (name != null && !name.isEmpty())
        {
            // The JavaFX Printer does the printing, while the javax.print PrintService with the
            // same name is used only to receive status events. Both are matched by exact name.
            for (Printer pr : Printer.getAllPrinters())
            {
                if (pr.getName().equals(this.name))
                {
                    this.prn = pr;
                    break;
                }
            }

            PrintService[] pss = PrintServiceLookup.lookupPrintServices(null, null);
            log.info("Printer list:");

            for (PrintService ps : pss)
            {
                log.info(ps.getName());
                if (this.name.equals(ps.getName()))
                {
                    log.info("found!");
                    service = ps;
                    break;
                }
            }
        }

        // A name that matches no printer also falls back to the default printer.
        if (this.prn == null)
        {
            this.prn = Printer.getDefaultPrinter();
        }

        if (service == null)
        {
            service = PrintServiceLookup.lookupDefaultPrintService();
        }

        // Without a service, no attributeUpdate calls arrive, so only init sets the status.
        if (service != null)
        {
            service.addPrintServiceAttributeListener(this);
            log.info("Add state listener");
        } else
        {
            log.error("Can't add state listener");
        }

        if (this.prn != null)
        {
            PrinterAttributes pa = this.prn.getPrinterAttributes();
            // Portrait layout on the default paper with 6-point margins on every side; the WebView
            // below is sized to the full default paper instead.
            this.pl = this.prn.createPageLayout(pa.getDefaultPaper(), PageOrientation.PORTRAIT, 6.0D, 6.0D, 6.0D, 6.0D);
            log.info("Printer: " + this.prn.getName());
            log.info("    Default page layout: " + this.prn.getDefaultPageLayout());
            log.info("    Default copies: " + pa.getDefaultCopies());
            log.info("    Default paper source: " + pa.getDefaultPaperSource());
            log.info("    Supported paper sources: " + pa.getSupportedPaperSources());
            log.info("    Default paper: " + pa.getDefaultPaper());
            log.info("    Supported papers: ");

            for (Paper paper : pa.getSupportedPapers())
            {
                log.info("        " + paper);
            }

            log.info("    Default print resolution: " + pa.getDefaultPrintResolution());
            log.info("    Supported resolutions: ");

            for (PrintResolution resolution : pa.getSupportedPrintResolutions())
            {
                log.info("        " + resolution);
            }

            log.info("    Default print quality: " + pa.getDefaultPrintQuality());
            log.info("    Default print sides: " + pa.getDefaultPrintSides());
            log.info("    Default collation: " + pa.getDefaultCollation());
            log.info("    ----------------------------");
            log.info("    Printable size: " + this.pl.getPrintableWidth() + "x" + this.pl.getPrintableHeight() + ", border: " + this.pl.getLeftMargin() + "," + this.pl.getTopMargin() + "," + this.pl.getRightMargin() + "," + this.pl.getBottomMargin());
            log.info("    Paper size: " + this.pl.getPaper().getWidth() + "x" + this.pl.getPaper().getHeight());
            DeviceInfo di = new DeviceInfo((short) 1, "ipp");

            di.setModel(this.prn.getName());

            Paper def = pa.getDefaultPaper();
            // Paper sizes are truncated to whole points, so a width of 209.76 is reported as 209.
            di.setInfo("resolution: " + pa.getDefaultPrintResolution() + ", paper: " + (int) def.getWidth() + "x" + (int) def.getHeight());
            updateDeviceInfo(di);

            log.info("Create WebView");
            finished = false;
            // The WebView is created on the FX thread, and this thread then waits under sync until
            // WebViewCreator reports that it exists.
            Platform.runLater(new IppPrintSpoolerDriver.WebViewCreator(def.getWidth(), def.getHeight()));

            synchronized (sync)
            {
                if(!finished) sync.wait();
            }

            log.info("WebView create successfully");
            updateStatus(DeviceState.STATE_OK);

        } else
        {
            log.error("Printer not found");
            // With no printer at all, wv stays null, so later print(String) calls only log an
            // error.
            updateStatus(DeviceState.STATE_CREATING_ERROR);
        }
    }

    @Override
    public short getPrinterClass() {
        return 1;
    }

    /**
     * Only logs job status transitions; it has no part in the waiting logic.
     */
    private class PrinterJobListener implements ChangeListener<javafx.print.PrinterJob.JobStatus>
    {

        @Override
        public void changed(ObservableValue<? extends javafx.print.PrinterJob.JobStatus> ov, javafx.print.PrinterJob.JobStatus oldState, javafx.print.PrinterJob.JobStatus newState)
        {
            log.info("Printer job state changed: " + oldState + "->" + newState);
        }
    }

    /**
     * Attached to the WebView's load worker by WebViewCreator; it releases print(String) after
     * each content load.
     */
    private class WebviewListener implements ChangeListener<Worker.State>
    {

        @Override
        public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState)
        {
            log.info("Web view state changed: " + oldState + "->" + newState);
            // Only these three states release a waiting print call.
            if (newState == Worker.State.SUCCEEDED || newState == Worker.State.CANCELLED || newState == Worker.State.FAILED)
            {
                synchronized (sync)
                {
                    finished = true;
                    sync.notifyAll();
                }
            }
        }
    }

    /**
     * Posted to the FX thread by print(String). loadContent starts an asynchronous load, and
     * WebviewListener, not this class, reports when it ends.
     */
    private class ContentLoader implements Runnable
    {

        private final String content;

        public ContentLoader(String content)
        {
            this.content = content;
        }

        @Override
        public void run()
        {
            log.info("Load template");
            wv.getEngine().loadContent(this.content);
            log.info("Done");
        }
    }

    /**
     * Registers the load listener before any content is loaded, so no load end can be missed.
     */
    private class WebViewCreator implements Runnable
    {

        private final double width;
        private final double height;

        public WebViewCreator(double width, double height)
        {
            this.width = width;
            this.height = height;
        }

        @Override
        public void run()
        {
            log.info("Try to create webview");
            wv = new WebView();
            log.info("Done, set size: " + this.width + "x" + this.height);
            wv.setPrefSize(this.width, this.height);
            wv.getEngine().getLoadWorker().stateProperty().addListener(new IppPrintSpoolerDriver.WebviewListener());
            // Releases the init call that is waiting on sync.
            synchronized (sync)
            {
                finished = true;
                sync.notifyAll();
            }
        }
    }

    /**
     * Called by the print service when attributes change. NOT_ACCEPTING_JOBS sets an error state,
     * but an accepting value leaves the state unchanged; only a queue count resets it.
     */
    @Override
    public void attributeUpdate(PrintServiceAttributeEvent psae)
    {
        log.debug("Printer state is change: " + psae);

        Attribute[] attrs = psae.getAttributes().toArray();
        for (Attribute attr : attrs)
        {
            log.debug("Attribute is change: " + attr.getCategory().getCanonicalName());
            if (attr.getCategory().isAssignableFrom(PrinterIsAcceptingJobs.class))
            {
                PrinterIsAcceptingJobs piaj = (PrinterIsAcceptingJobs) attr;
                if (piaj.equals(PrinterIsAcceptingJobs.NOT_ACCEPTING_JOBS))
                {
                    updateStatus(DeviceState.STATE_COMMON_ERROR);
                }
            } else if (attr.getCategory().isAssignableFrom(QueuedJobCount.class))
            {
                QueuedJobCount cnt = (QueuedJobCount) attr;
                if (cnt.getValue() != lastQueueSize)
                {
                    lastQueueSize = cnt.getValue();
                    log.info("Print queue size: " + cnt.getValue());
                }
                
                // A count of 0 or 1 reports OK, while 2 or more reports an error; for example, 2
                // queued jobs flag the device.
                if (cnt.getValue() >= 2)
                {
                    log.info("Too many stored payments");
                    updateStatus(DeviceState.STATE_COMMON_ERROR);
                } else
                {
                    updateStatus(DeviceState.STATE_OK);
                }
            }
        }
    }
}
