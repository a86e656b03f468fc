/*
 * Gson model of a reply whose result object carries a formatted address and a semantic
 * description. The snake_case field names must match the JSON keys, since Gson maps by field name.
 */
package com.lorrono.operator.client.bean;

public class AdressBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String formatted_address;
        private String sematic_description;

        public String getFormatted_address() {
            return formatted_address;
        }

        public String getSematic_description() {
            return sematic_description;
        }
    }
}
