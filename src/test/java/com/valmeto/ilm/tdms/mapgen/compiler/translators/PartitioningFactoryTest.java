/*
 * Each test parses a PARTITION fragment with JAXB into the control model and hands it to
 * PartitioningFactory, then checks the class of the resulting policy and, for round robin, the
 * number of partitions.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.translators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlControlPartition;
import com.valmeto.powercenter.sdk.mapfwk.core.DatabasePartitioningPolicy;
import com.valmeto.powercenter.sdk.mapfwk.core.KeyRangePartitioningPolicy;
import com.valmeto.powercenter.sdk.mapfwk.core.PartitionPointDetails;
import com.valmeto.powercenter.sdk.mapfwk.core.RoundRobinPartitioningPolicy;

/**
 * A control file's PARTITION carries the type labels the validator accepts ("Key range",
 * "Database", ...); PartitioningFactory turns each into its partitioning policy.
 */
class PartitioningFactoryTest {

	private static PartitionPointDetails partitionPoint(String partitionXml) throws Exception {
		// Passing the declared class returns a JAXBElement, so the fragment needs no root-element
		// mapping; getValue unwraps it.
		XmlControlPartition partition = JAXBContext.newInstance("com.valmeto.ilm.pdmds.xmlmodel.scope").createUnmarshaller()
				.unmarshal(new StreamSource(new StringReader(partitionXml)), XmlControlPartition.class).getValue();
		return PartitioningFactory.createPartitioningPoint(partition);
	}

	@Test
	void validatedLabelsGiveTheirPolicies() throws Exception {
		// PARTITIONINGPOINTS gives the partition count: two partitions come back though only one
		// PARTITIONINFO is listed.
		PartitionPointDetails rr = partitionPoint("<PARTITION TYPE=\"Round Robin\" PARTITIONINGPOINTS=\"2\"><PARTITIONINFO DESCRIPTION=\"first\"/></PARTITION>");
		assertInstanceOf(RoundRobinPartitioningPolicy.class, rr.getPolicy());
		assertEquals(2, rr.getPartitions().size());

		assertInstanceOf(DatabasePartitioningPolicy.class, partitionPoint("<PARTITION TYPE=\"Database\" PARTITIONINGPOINTS=\"1\"/>").getPolicy());
		// The key range fragment carries a FIELD whose RANGE bounds ID from 1 to 9.
		assertInstanceOf(KeyRangePartitioningPolicy.class, partitionPoint(
				"<PARTITION TYPE=\"Key range\" PARTITIONINGPOINTS=\"1\"><FIELD NAME=\"ID\"><RANGE STARTRANGE=\"1\" ENDRANGE=\"9\"/></FIELD></PARTITION>").getPolicy());
	}
}
