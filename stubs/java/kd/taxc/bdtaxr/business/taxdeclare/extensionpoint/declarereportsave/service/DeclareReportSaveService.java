/*
 * Stand-in for the sibling tax app's declaration tree saver.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.service;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

public interface DeclareReportSaveService {

    void saveTeeData(DeclareRequestModel declareRequest, Map<String, String> treeMap);
}
