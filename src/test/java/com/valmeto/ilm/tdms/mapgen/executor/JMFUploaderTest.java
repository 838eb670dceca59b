/*
 * Generates mappings from the example scope, using a control that also carries repository login
 * attributes, then uploads the result. It checks the object files that appear in the repository
 * folder and reads the workflow file back. The repository directory property must be set before
 * create and upload run, because both write under it; restore clears it afterwards. The last part
 * builds an UploadWorker directly for a file that does not exist and checks how it fails.
 */
package com.valmeto.ilm.tdms.mapgen.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valmeto.ilm.tdms.mapgen.exceptions.MapgenUploadException;
import com.valmeto.powercenter.sdk.mapfwk.core.MapFwkRetrieveContext;
import com.valmeto.powercenter.sdk.mapfwk.exception.RepoOperationException;
import com.valmeto.powercenter.sdk.mapfwk.repository.PmrepRepositoryConnectionManager;
import com.valmeto.powercenter.sdk.mapfwk.repository.Repository;

/**
 * Upload of a mapping generation result (MappingGenerator.uploadMapgenResult -> JMFUploader ->
 * UploadWorker) into the repository stand-in: the generated objects land in the repository
 * folder the control names, and a missing result file is refused.
 */
public class JMFUploaderTest {

	@AfterEach
	public void restore() {
		System.clearProperty(PmrepRepositoryConnectionManager.DIR_PROPERTY);
	}

	@Test
	public void uploadsResultIntoRepositoryFolderAndRefusesMissingFile(@TempDir Path dir) throws Exception {
		Path repoDir = dir.resolve("repo");
		// Repository objects go under dir/repo, so the folder checks below know where to look.
		System.setProperty(PmrepRepositoryConnectionManager.DIR_PROPERTY, repoDir.toString());
		Path xmlDir = Files.createDirectories(dir.resolve("xml"));
		Files.copy(Paths.get("examples/scope.xml"), xmlDir.resolve("scope.xml"));
		// The extra attributes go directly after the GLOBALCONTROL opening tag. They supply user,
		// password and domain, and put the PMREP cache inside the temporary folder so the upload's
		// working files stay there.
		String control = new String(Files.readAllBytes(Paths.get("examples/control.xml")), StandardCharsets.UTF_8)
				.replace("<GLOBALCONTROL>", "<GLOBALCONTROL>"
						+ "<ATTRIBUTE NAME=\"PC Repository User Name\" VALUE=\"admin\"/>"
						+ "<ATTRIBUTE NAME=\"PC Repository Password\" VALUE=\"pw\"/>"
						+ "<ATTRIBUTE NAME=\"Domain Name\" VALUE=\"Domain_Demo\"/>"
						+ "<ATTRIBUTE NAME=\"PMREP Cache Dir\" VALUE=\"" + dir.resolve("pmrep") + "\"/>");
		Files.write(xmlDir.resolve("control.xml"), control.getBytes(StandardCharsets.UTF_8));
		MappingGenerator generator = new MappingGenerator();
		MapgenResultSet result = generator.create(xmlDir.toString(),
				Files.createDirectories(dir.resolve("cache")).toString(), "scope.xml", "control.xml", false);
		// The first generated mapping name, for example M_Demo_Plan_C_UNIT_1, from which the
		// expected object file names are built.
		String generated = result.getGeneratedMappingNames().get(0);

		generator.uploadMapgenResult(result);

		// The mapping and workflow of the generated file are now objects of the control's PC Folder.
		Path folder = repoDir.resolve("TDM_DEMO");
		// The mapping file name adds the MAPPING_ prefix and the suffix _1 to the generated name.
		assertTrue(Files.isRegularFile(folder.resolve("MAPPING_" + generated + "_1.xml")), "uploaded mapping");
		// substring(2) drops the leading M_, so M_X becomes WORKFLOW_W_X.xml.
		Path workflow = folder.resolve("WORKFLOW_W_" + generated.substring(2) + ".xml");
		assertTrue(Files.isRegularFile(workflow), "uploaded: " + workflow);
		Repository read = new Repository();
		// Reading the uploaded workflow file gives a repository whose name and first folder come
		// from that file.
		read.retrieveRepo(new MapFwkRetrieveContext(0, 3, workflow.toString()));
		assertEquals("REP_DEMO", read.getName());
		assertEquals("TDM_DEMO", read.getAddedFolders().get(0).getName());

		// The uploader's worker for a result file that is not there fails on the refusal.
		UploadWorker missing = new UploadWorker(dir.resolve("cache").resolve("M_missing.xml").toString(),
				result.getGlobalPropertiesMap());
		// ExecUpload wraps the refusal; its cause carries the repository error, whose message
		// names the missing file.
		MapgenUploadException e = assertThrows(MapgenUploadException.class, missing::ExecUpload);
		assertTrue(e.getCause() instanceof RepoOperationException, String.valueOf(e.getCause()));
		assertTrue(e.getCause().getMessage().contains("M_missing.xml"), e.getCause().getMessage());
	}
}
