/*
 * Read-only view of a response: status, headers and body bytes.
 */
package com.obtalio.lib.airport;

public interface IApResponse {
    public int getStatusCode();
    public ApHeaders getHeaders();
    public byte[] getBody();
}
