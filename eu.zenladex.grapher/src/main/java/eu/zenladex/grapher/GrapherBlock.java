/*
 * Builds a project block that exists only when a license check passes. The injected constructor
 * asks the license provider for a suitable basket and, on success, registers the grapher
 * perspective with the GUI. Saving does nothing.
 */
package eu.zenladex.grapher;

import com.google.common.base.Throwables;

import eu.zenladex.block.project.IProjectBlock;
import eu.zenladex.gui.charts.IChartManager;
import eu.zenladex.gui.project.IGuiBlock;
import eu.zenladex.gui.tables.IProjectTableManager;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.exceptions.CancelException;
import eu.zenladex.utils.exceptions.LicenseException;
import eu.zenladex.utils.license.IFeature;
import eu.zenladex.utils.license.ILicenseFull;
import eu.zenladex.utils.license.LicenseProvider;
import eu.zenladex.utils.serialize.ICommand;

import javax.inject.Inject;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.IProgressMonitor;

public class GrapherBlock extends IProjectBlock.Impl {

	@Inject
	public GrapherBlock(
			IGuiBlock serieGui,
			IProjectTableManager projectTables,
			IChartManager projectChartDrawing,
			LicenseProvider licenseProvider) throws LicenseException {
		// A failed check throws out of the constructor, so injecting this block fails and no
		// perspective is registered.
		if (!checkLicense(licenseProvider))
			throw new LicenseException("No license available");
		// perspective
		serieGui.registerPerspective(1000, "eu.zenladex.grapher.perspective");
	}

	@SneakyThrows
	private static boolean checkLicense(LicenseProvider licenseProvider) throws LicenseException {
		final String version = licenseProvider.getVersion();

		try (ILicenseFull lic = licenseProvider.getFullLicense()) {
			// A valid ZENLADEX basket for the provider's version is enough on its own and locks no
			// tokens. Otherwise a GRAPHER basket must exist and locking one token must succeed.
			if (lic.existValidBasket("ZENLADEX", version))
				return true;
			else if (lic.existValidBasket("GRAPHER", version)) {
				return (lic.lockTokens("GRAPHER", version, 1) == IFeature.ANSWER.AVAILABLE);
			}
			return false;
		} catch (Exception exc) {
			// A LicenseException is rethrown unchanged. Any other failure, including one from
			// closing the license, is reported and counts as no license.
			Throwables.propagateIfInstanceOf(exc, LicenseException.class);
			ErrorReport.report(exc);
			return false;
		}
	}

	/**
	 * Does nothing for any arguments.
	 */
	@Override
	public void save(boolean realSave, ICommand properties, IProgressMonitor monitor) throws Exception, CancelException {
	}
}
