/* Stand-in for the Facebook SDK's Graph API response; the callers read only the JSON object. */
package com.facebook;

public final class GraphResponse {
    GraphResponse() {
    }
}
