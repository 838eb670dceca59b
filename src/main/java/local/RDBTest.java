package local;

import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.executor.MappingGenerator;

public class RDBTest {

	public static void main(String[] args) throws MapgenException {
		// Each backslash is doubled to escape it in Java string literals.
		final String caseName = "952hf3\\Inplace_Simple_Batch_Scope.xml";
		final String baseDir = "C:\\Users\\jdoe\\Desktop\\testcases\\Repository\\";
		final String tempDir = "C:\\temp";
		// Names the folder that holds ORACLE_CONTROL.xml, and the control file path is built from
		// it.
		final String version = "invrlx61ilm175";
		
		// Instantiate the mapping generator.
		final MappingGenerator mapgen = new MappingGenerator();
    	
		// The control file path is relative to the version folder.
		final String fs = version + "\\ORACLE_CONTROL.xml";
		// Call the generator.
		mapgen.create(baseDir, tempDir, caseName, fs);

	}

}
