/*
 * Holds one service row as six text fields, filled by ServiceListTask from the reply with
 * optString, so values from there are never null; each field starts at "" otherwise.
 */
package com.allmodulelib.models;

/** A row of the service list (GetServiceList). */
public class ServiceItem {

    private String serviceId = "";
    private String serviceName = "";
    /**
     * smsCode and operatorId are separate reply keys, the third and sixth column names given to
     * ServiceListTask.
     */
    private String smsCode = "";
    private String serviceType = "";
    private String serviceMode = "";
    private String operatorId = "";

    public String getServiceId() {
        return serviceId;
    }

    /**
     * Setters keep whatever they receive, null included.
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceMode() {
        return serviceMode;
    }

    public void setServiceMode(String serviceMode) {
        this.serviceMode = serviceMode;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }
}
