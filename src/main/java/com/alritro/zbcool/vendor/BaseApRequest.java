package com.alritro.zbcool.vendor;

import com.obtalio.lib.airport.ApRequest;

/**
 * Also used for third-party hosts, so it adds nothing to the request.
 */
public class BaseApRequest extends ApRequest {
}
