/*
 * Builds a mapping-framework partition point from a control partition entry. The type text selects
 * a partitioning policy, and key range entries copy each field's start and end ranges. A list of
 * partitions numbered from one is then attached. A null entry yields null.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.translators;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlControlPartition;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlControlPartitionKeyField;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlControlPartitionKeyRange;
import com.valmeto.ilm.tdms.mapgen.constants.MapgenStringConstants;
import com.valmeto.powercenter.sdk.mapfwk.core.DatabasePartitioningPolicy;
import com.valmeto.powercenter.sdk.mapfwk.core.HashAutoKeysPartitioningPolicy;
import com.valmeto.powercenter.sdk.mapfwk.core.HashUserKeysPartitioningPolicy;
import com.valmeto.powercenter.sdk.mapfwk.core.KeyRangePartitioningPolicy;
import com.valmeto.powercenter.sdk.mapfwk.core.Partition;
import com.valmeto.powercenter.sdk.mapfwk.core.PartitionPointDetails;
import com.valmeto.powercenter.sdk.mapfwk.core.PartitionType;
import com.valmeto.powercenter.sdk.mapfwk.core.PassThroughPartitioningPolicy;
import com.valmeto.powercenter.sdk.mapfwk.core.RoundRobinPartitioningPolicy;

import java.util.ArrayList;
import java.util.List;

public class PartitioningFactory {
	public static PartitionPointDetails createPartitioningPoint(
			XmlControlPartition partition) {

		if (partition == null) {
			return null;
		}
		// Text equal to MapgenStringConstants.Database, ignoring case, maps straight to
		// DATABASE_PARTITIONING. Other text is upper-cased with spaces turned to underscores, so a
		// null type fails at toUpperCase.
		PartitionPointDetails ppd = new PartitionPointDetails();

		// getTYPE holds the label the validator accepts ("Key range", "Round Robin", ...); it is
		// turned into the PartitionType constant name. Any other text throws from valueOf.
		switch (PartitionType.valueOf(MapgenStringConstants.Database.equalsIgnoreCase(partition.getTYPE()) ? "DATABASE_PARTITIONING" : partition.getTYPE().toUpperCase().replace(' ', '_'))) {
		case PASS_THROUGH:
			ppd.setPolicy(new PassThroughPartitioningPolicy());
			break;
		case ROUND_ROBIN:
			ppd.setPolicy(new RoundRobinPartitioningPolicy());
			break;
		case DATABASE_PARTITIONING:
			ppd.setPolicy(new DatabasePartitioningPolicy());
			break;
		case HASH_AUTO_KEYS:
			ppd.setPolicy(new HashAutoKeysPartitioningPolicy());
			break;
		// Each field becomes a key named after it, with its ranges copied in order. The empty
		// partition list set here is replaced by the numbered list built after the switch.
		case KEY_RANGE:
			KeyRangePartitioningPolicy krpp = new KeyRangePartitioningPolicy();
			List<Partition> partitions = new ArrayList<Partition>();
			List<KeyRangePartitioningPolicy.Key> keys = new ArrayList<KeyRangePartitioningPolicy.Key>();
			for (XmlControlPartitionKeyField field : partition.getFIELD()) {
				KeyRangePartitioningPolicy.Key k = new KeyRangePartitioningPolicy.Key();
				k.setKey(field.getNAME());
				List<KeyRangePartitioningPolicy.KeyRange> ranges = new ArrayList<KeyRangePartitioningPolicy.KeyRange>();
				for (XmlControlPartitionKeyRange range : field.getRANGE()) {
					KeyRangePartitioningPolicy.KeyRange keyRange = new KeyRangePartitioningPolicy.KeyRange();
					keyRange.setStartRange(range.getSTARTRANGE());
					keyRange.setEndRange(range.getENDRANGE());
					ranges.add(keyRange);
				}
				k.setRanges(ranges);
				keys.add(k);
			}
			krpp.setKeys(keys);
			ppd.setPolicy(krpp);
			ppd.setPartitions(partitions);
			break;
		case HASH_USER_KEYS:
			ppd.setPolicy(new HashUserKeysPartitioningPolicy());
			break;
		// Reached for PartitionType constants without a case here, which get no partition point.
		default:
			return null;
		}

		List<Partition> parts = new ArrayList<Partition>();
		// Partitions are numbered from one and take info descriptions by position. With three
		// points and one info entry, the result is (1, first description), (2, empty), (3, empty).
		// Extra info entries are ignored, and a count of zero or less gives an empty list.
		int nPartitions = Integer.valueOf(partition.getPARTITIONINGPOINTS());
		int nInfos = partition.getPARTITIONINFO().size();
		for (int i = 0; i < nPartitions; i++) {
			if (i < nInfos) {
				parts.add(new Partition(i + 1, partition.getPARTITIONINFO()
						.get(i).getDESCRIPTION()));
			} else {
				parts.add(new Partition(i + 1, ""));
			}
		}
		ppd.setPartitions(parts);
		return ppd;
	}
}
