/*
 * Acts as a receipt printer device that queues jobs and runs them on its own worker thread,
 * printing text through Java printing to a named or default print service. addJob feeds a blocking
 * queue. run takes jobs in arrival order, makes sure a service is selected, then lets each job
 * call back into this object, for example print. initService fills service and paperWidth, which
 * print relies on, and registers this object as an attribute listener so that attributeUpdate sets
 * the device status. The constructor only creates the worker thread and exposes it through
 * getThreads; it does not start it.
 */
package ru.torteza.hdw.dev.printer.ipp;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterResolution;
import javax.print.attribute.standard.QueuedJobCount;
import javax.print.event.PrintServiceAttributeEvent;
import javax.print.event.PrintServiceAttributeListener;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.dev.Lifecycle;
import ru.torteza.hdw.dev.printer.FiscalPrinter;
import ru.torteza.hdw.dev.printer.PrintException;
import ru.torteza.hdw.dev.printer.PrinterDevice;
import ru.torteza.hdw.dev.printer.PrinterEventHandler;
import ru.torteza.hdw.dev.printer.PrinterListener;
import ru.torteza.hdw.dev.printer.driver.PrinterAccess;
import ru.torteza.hdw.dev.printer.driver.PrinterJob2;

/**
 * Простой IPP релиазация интерфейса принтера. Отправляет задание на печать в принтер, заданный по имени,
 * или в принтер по умолчанию.
 */
public class IppPrinterDriver extends BaseDevice
		implements Runnable, PrintServiceAttributeListener, PrinterAccess, PrinterDevice, PrinterEventHandler {

	private final String printerName;
	private final PrintOptions options;
	/**
	 * Holds the single worker thread, named drv(ipp), which runs this object's run method.
	 */
	private final List<Thread> threads;
	private final Logger log;
	/**
	 * Unbounded FIFO queue, so addJob never blocks. The worker drains it one job at a time.
	 */
	private final BlockingQueue<PrinterJob2> jobQueue;

	/**
	 * Stays null until initService finds a printer. Once set it is never replaced, because
	 * initService returns early.
	 */
	private PrintService service;
	/**
	 * Last queue size seen, used only to log when the count changes.
	 */
	private int queuedJobs;
	/**
	 * Printable width in whole millimetres. It stays 0 until initService runs, and print derives
	 * the page width from it.
	 */
	private int paperWidth;

	/**
	 * @param printerName Имя принтера
	 * @param options Параметры печати
	 * @param log SLF логер
	 */
	public IppPrinterDriver(final String printerName, final PrintOptions options, final Logger log) {
		super(new DeviceId(1, "ipp"), "c2.0.0", log);
		this.printerName = printerName;
		this.options = options;
		this.log = log;
		threads = new LinkedList<>();
		threads.add(new Thread(this, "drv(ipp)"));
		jobQueue = new LinkedBlockingQueue<>();
	}

	@Override
	public void addJob(PrinterJob2 job) {
		if (job == null) {
			throw new NullPointerException("PrinterJob is null");
		}
		jobQueue.add(job);
	}

	@Override
	public PrinterEventHandler getPrinter() {
		return this;
	}

	/**
	 * This device provides no lifecycle, fiscal driver or fiscal listener: these three accessors
	 * return null, and callers have to handle that.
	 */
	@Override
	public Lifecycle getDevice() {
		return null;
	}

	@Override
	public FiscalPrinter getDriver() {
		return null;
	}

	@Override
	public PrinterListener getFiscalDriver() {
		return null;
	}

	@Override
	public void print(final String text) throws PrintException, IOException {
		// PrinterException is wrapped in PrintException, and print() itself hands the job to the
		// print system before returning.
		try {
			final PrinterJob printerJob = PrinterJob.getPrinterJob();
			printerJob.setJobName("Terminal Printer Job");
			printerJob.setCopies(1);
			printerJob.setPrintService(service);

			final PageFormat pageFormat = printerJob.defaultPage();
			final Paper paper = pageFormat.getPaper();
			// Width is paperWidth * 72 / 25.4; for example, 55 gives about 156. Height is fixed
			// at 3000, so the whole receipt must fit on the single page ReceiptPrintable renders.
			paper.setSize(paperWidth * 72.0 / 25.4, 3000);
			// The area starts at (1,1) and ends at the right page edge, leaving 9 points at the
			// bottom. With width 156 the area is 155 wide.
			paper.setImageableArea(1, 1, paper.getWidth() - 1, paper.getHeight() - 10);
			log.info("Print sizes, w={}, h={}", paper.getWidth(), paper.getHeight());
			pageFormat.setPaper(paper);
			// paperWidth in millimetres is passed on as the printable's width argument.
			printerJob.setPrintable(new ReceiptPrintable(service, text, options, paperWidth, log), pageFormat);

			printerJob.print();
			log.info("Job was queued");
		} catch (PrinterException ex) {
			throw new PrintException(ex);
		}
	}

	@Override
	public int getPrinterClass() {
		return 1;
	}

	@Override
	public List<Thread> getThreads() {
		return threads;
	}

	@Override
	public void run() {
		log.info("Start");
		// Only InterruptedException is caught, so an unchecked exception thrown by a job ends the
		// worker loop.
		try {
			initService();
			// initService runs on this thread before any job is taken and again before each job,
			// so a missing service is searched for again. take() blocks until a job
			// arrives, and an interrupt ends the loop.
			while (!Thread.currentThread().isInterrupted()) {
				final PrinterJob2 job = jobQueue.take();
				initService();
				job.execute(this);
			}
		}
		catch (InterruptedException ex) {
			// Restores the interrupt flag that take() cleared when it threw.
			Thread.currentThread().interrupt();
			log.info("Interrupted");
		}
		log.info("Stop");
	}

	/**
	 * Базовое преобразование статусов принтера.
	 * 1) Принтер не принимает задания - статус -7.
	 * 2) Задания в очереди - если заданий >= 2, то статус -7, иначе 0.
	 * @param printServiceAttributeEvent событие изменения атрибутов принтера
	 */
	@Override
	public void attributeUpdate(final PrintServiceAttributeEvent printServiceAttributeEvent) {
		log.debug("Printer state is change: {}", printServiceAttributeEvent);
		for (Attribute attribute : printServiceAttributeEvent.getAttributes().toArray()) {
			log.debug("Attribute is change: {}", attribute.getCategory().getCanonicalName());
			// A printer that starts accepting jobs again sets no status here. Only a later
			// queue-count update below 2 brings back STATE_OK.
			if (attribute.getCategory().isAssignableFrom(PrinterIsAcceptingJobs.class)) {
				if (((PrinterIsAcceptingJobs) attribute).equals(PrinterIsAcceptingJobs.NOT_ACCEPTING_JOBS)) {
					updateStatus(DeviceState.STATE_COMMON_ERROR);
				}
			}
			else if (attribute.getCategory().isAssignableFrom(QueuedJobCount.class)) {
				final QueuedJobCount queuedJobCount = ((QueuedJobCount) attribute);
				if (queuedJobCount.getValue() != queuedJobs) {
					queuedJobs = queuedJobCount.getValue();
					log.info("Print queue size: {}", queuedJobCount.getValue());
				}
				if (queuedJobCount.getValue() >= 2) {
					log.info("Too many stored payments");
					updateStatus(DeviceState.STATE_COMMON_ERROR);
				}
				else {
					updateStatus(DeviceState.STATE_OK);
				}
			}
		}
	}

	/**
	 * Runs once after a service is found and is a no-op from then on, so the listener is
	 * registered only once. Each call made while no printer exists repeats the lookup and sets
	 * STATE_CREATING_ERROR again.
	 */
	public void initService() {
		if (service != null) {
			return;
		}
		service = findService();
		if (service == null) {
			log.info("Printer not found, try to get the default printer");
			service = PrintServiceLookup.lookupDefaultPrintService();
		}
		if (service == null) {
			log.error("Printer not found");
			updateStatus(DeviceState.STATE_CREATING_ERROR);
			return;
		}
		log.info("Selected service: {}", service);
		service.addPrintServiceAttributeListener(this);

		log.info("Supported media:");

		// This loop only logs the supported sizes; it does not affect the chosen width.
		for (Media media : (Media[]) service.getSupportedAttributeValues(Media.class, null, null)) {
			if (media instanceof MediaSizeName) {
				MediaSizeName mediaSizeName = (MediaSizeName) media;
				MediaSize size = MediaSize.getMediaSizeForName(mediaSizeName);
				if (size != null) {
					log.info("    {}: w={}mm, h={}mm", media, size.getX(MediaSize.MM), size.getY(MediaSize.MM));
				}
				else {
					log.error("   MediaSize is null");
				}
			}
		}
		final MediaPrintableArea printableArea = (MediaPrintableArea) service.
				getDefaultAttributeValue(MediaPrintableArea.class);
		if (printableArea != null) {
			// The width is truncated to whole millimetres, for example 72.9 becomes 72. When the
			// printer reports no printable area, 55 is used instead.
			paperWidth = (int) printableArea.getWidth(MediaPrintableArea.MM);
			log.info("Print width: {}", paperWidth);
		}
		else {
			paperWidth = 55;
			log.info("Set print width: {}", paperWidth);
		}
		final PrinterResolution resolution = (PrinterResolution) service
				.getDefaultAttributeValue(PrinterResolution.class);
		log.debug("Resolution: {}", resolution);

		// The model is set to the selected service's name, which may be the default printer rather
		// than printerName.
		DeviceInfo info = new DeviceInfo(1, "ipp");
		info.setModel(service.getName());
		updateInfo(info);
		updateStatus(DeviceState.STATE_OK);
	}

	private PrintService findService() {
		PrintService result = null;
		if (printerName != null && !printerName.isEmpty()) {
			final PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
			log.info("Printer list:");
			for (PrintService ps : services) {
				log.info("    {}", ps.getName());
				if (printerName.equals(ps.getName())) {
					log.info("    found!");
					result = ps;
				}
			}
		}
		return result;
	}
}
