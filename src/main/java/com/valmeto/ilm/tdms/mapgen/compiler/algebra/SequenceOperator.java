/*
 * A single-child operator whose opcode is SEQUENCE and whose description is that opcode's name,
 * holding no further state.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

public class SequenceOperator extends UnaryOperator
{
	public SequenceOperator(EquivalenceClassReference child)
	{
		super(child);
	}

	@Override
	public Opcode getOpcode()
	{
		return Opcode.SEQUENCE;
	}
	
	@Override
	public String getDescription()
	{
		return Opcode.SEQUENCE.name();
	}
}
