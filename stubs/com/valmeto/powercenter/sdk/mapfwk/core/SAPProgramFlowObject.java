/*
 * Stand-in for the outside mapping SDK's SAPProgramFlowObject: a small working replacement,
 * written from the project's callers. One step of an SAP application source qualifier's
 * program flow.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class SAPProgramFlowObject {
}
