// Stand-in for the Prisadex SDK (com.prisadex.analytics): reads an HTTP answer's body as bytes; an answer other than
// 2xx is an error.
package com.prisadex.analytics;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class BinaryResponseHandler implements ResponseHandler<byte[]> {
	public byte[] handleResponse(HttpResponse response) throws IOException {
		int status = response.getStatusLine().getStatusCode();
		if (status < 200 || status >= 300) {
			throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
		}
		HttpEntity entity = response.getEntity();
		return entity == null ? null : EntityUtils.toByteArray(entity);
	}
}
