package com.solritra.nppmoneytransfer.model;

public class BankItem {

    private int gatewayId;
    private String gatewayName = "";
    private String apiGateway = "";

    public int getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(int gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public String getApiGateway() {
        return apiGateway;
    }

    public void setApiGateway(String apiGateway) {
        this.apiGateway = apiGateway;
    }

    @Override
    public String toString() {
        return gatewayName;
    }
}
