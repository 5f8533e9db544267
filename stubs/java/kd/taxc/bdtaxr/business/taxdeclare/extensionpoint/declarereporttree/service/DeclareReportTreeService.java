/*
 * Stand-in for the sibling tax app's declaration tree loader.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.service;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

public interface DeclareReportTreeService {

    Map<String, Object> loadTree(DeclareRequestModel declareRequest, String nodeId, String nodeType);
}
