/*
 * Setter contract for request fields that ApRequest implements; the body setters exist only on
 * ApRequest itself.
 */
package com.obtalio.lib.airport;

import java.util.Map;

public interface IApRequest {
    public void setUrl(String url);
    public void setMethod(ApRequest.HTTP_METHOD method);
    public void setHeaders(ApHeaders headers);
    public void setQueryStringParameters(String parameters);
    public void setFormData(Map<String, String> formData);
}
