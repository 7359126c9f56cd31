// Stands in for xUtils3's RequestParams: a URL with query and form-body parameters, built into an OkHttp request.
package org.xutils.http;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class RequestParams {
    private final String uri;
    private final List<String[]> query = new ArrayList<>();
    private final List<String[]> body = new ArrayList<>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public void addQueryStringParameter(String name, String value) {
        query.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        body.add(new String[]{name, value});
    }

    public Request toRequest(boolean post) {
        HttpUrl.Builder url = HttpUrl.get(uri).newBuilder();
        for (String[] q : query) {
            url.addQueryParameter(q[0], q[1]);
        }
        Request.Builder b = new Request.Builder().url(url.build());
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] p : body) {
                form.add(p[0], p[1]);
            }
            b.post(form.build());
        }
        return b.build();
    }
}
