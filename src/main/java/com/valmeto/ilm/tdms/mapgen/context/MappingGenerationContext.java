/*
 * Holds the target repository metadata and a mapping tuning-parameter provider in one mutable
 * object. Both fields are null until they are set, and each getter returns the reference last
 * passed to its setter, with no checks.
 */
package com.valmeto.ilm.tdms.mapgen.context;

import com.valmeto.ilm.tdms.mapgen.performance.MappingTuningParametersProvider;
import com.valmeto.ilm.tdms.mapgen.powercenter.RepositoryMetadata;

/**
 * This is the container for attached metadata from PowerCenter repository and MappingTuningParametersProvider
 */
public class MappingGenerationContext {
    
    private RepositoryMetadata targetRepository;
    private MappingTuningParametersProvider mtpp;
    
    public RepositoryMetadata getTargetRepository() {
        return targetRepository;
    }
    public void setTargetRepository(RepositoryMetadata targetRepository) {
        this.targetRepository = targetRepository;
    }
    public MappingTuningParametersProvider getMappingTuningParametersProvider() {
        return mtpp;
    }
    public void setMappingTuningParametersProvider(
            MappingTuningParametersProvider mtpp) {
        this.mtpp = mtpp;
    }

}
