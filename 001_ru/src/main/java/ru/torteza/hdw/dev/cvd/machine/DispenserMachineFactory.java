/*
 * Builds a DispenserMachine from a YAML file. SnakeYAML maps the file onto Configuration, which is
 * validated first; then each dispenser entry, in file order, gets a number from 0 up, an optional
 * external barcode scanner and a DispenserHandle created by DispenserFactory. File read errors and
 * an invalid barcode regex come out as CreatingException.
 */
package ru.torteza.hdw.dev.cvd.machine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.barcode.BarcodeConfiguration;
import ru.torteza.hdw.dev.barcode.BarcodeDeviceHost;
import ru.torteza.hdw.dev.barcode.BarcodeDevices;
import ru.torteza.hdw.dev.barcode.BarcodeSource;
import ru.torteza.hdw.dev.cvd.CardType;
import ru.torteza.hdw.dev.cvd.DispenserConfiguration;
import ru.torteza.hdw.dev.cvd.DispenserFactory;
import ru.torteza.hdw.dev.cvd.DispenserHandle;

public final class DispenserMachineFactory {
	private static final Logger logger = LoggerFactory.getLogger(DispenserMachineFactory.class.getName());

	public static DispenserMachine loadMachine(File workFile) throws CreatingException {
		Yaml yaml = new Yaml(new Constructor(Configuration.class));
		try (FileInputStream in = new FileInputStream(workFile)) {
			Configuration configuration = yaml.load(in);
			// Runs before any scanner or dispenser is created, so a configuration error stops the
			// load with nothing built.
			configuration.validate();
			List<BarcodeDeviceHost> scanners = new LinkedList<>();
			int dispenserNumber = 0;
			List<DispenserHandle> dispensers = new LinkedList<>();
			for (DispenserConfig d : configuration.getDevices()) {
				logger.info("Process dispenser #{}", dispenserNumber);
				BarcodeDeviceHost barcodeScanner;
				BarcodeConfig barcodeConf = d.getBarcode();
				BarcodeSource barcodeSource = null;
				String barcodeRegex = null;
				if(barcodeConf != null){
					BarcodeConfiguration  barcodeScannerConfig = barcodeConf.getExtBarcodeScanner();
					logger.info("Create barcode scanner: {}", barcodeConf);
					// Cleared before createFromConfiguration so the scanner is created with it
					// off.
					barcodeScannerConfig.setAttachToCore(false);
					// Scanner ids are offset by 10 from the dispenser number: dispenser 0 gets
					// scanner 10, dispenser 2 gets 12.
					barcodeScanner = BarcodeDevices.createFromConfiguration(barcodeScannerConfig, dispenserNumber+10, logger);
					barcodeSource = barcodeScanner.getSource();
					scanners.add(barcodeScanner);
					barcodeRegex = barcodeConf.getValidateRegex();
					if(barcodeRegex != null){
						// compiles the pattern so that a bad regex fails early
						"".matches(barcodeRegex);
					}
				}
				CardType cardType = d.getCardType();
				logger.info("Card type: {}", cardType);
				// The entry's own type wins over the machine default and is trimmed, so " X "
				// becomes "X"; capacity and dispensing are the same shared objects for every
				// dispenser.
				DispenserHandle dispenser = DispenserFactory.create(
						new DispenserConfiguration(
								(d.getType() == null ? configuration.getType() : d.getType()).trim(),
								d.getPort(),
								dispenserNumber,
								d.getCardType(),
								configuration.getCapacity(),
								configuration.getDispensing(),
								barcodeSource,
								barcodeRegex,
								d.getEmulator()
						)
				);
				dispensers.add(dispenser);
				logger.info("\n\n");
				dispenserNumber++;
			}
			logger.info("Success");
			return new DispenserMachine(dispensers, scanners);
		} catch (IOException | PatternSyntaxException e) {
			throw new CreatingException(e);
		}
	}
}
