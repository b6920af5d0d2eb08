// Stands in for the Facebook SDK's com.facebook.GraphResponse: handed to a GraphRequest callback
// next to the JSON object, which is null when the request failed. The app reads nothing from it.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
