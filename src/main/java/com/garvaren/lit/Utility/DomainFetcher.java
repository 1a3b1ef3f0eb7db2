/*
 * Fetches a domain string from the fortune host over plain HTTP and caches it in the shared
 * instance. getDomain answers from the cache when it can; otherwise it starts a background request
 * that answers on the main thread with the response body, or with null on failure. Only the latest
 * callback is kept, so if two calls overlap before a fetch ends, the earlier caller is never
 * answered.
 */
package com.garvaren.lit.Utility;

import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

// singleton
public class DomainFetcher {

    private static DomainFetcher instance = null;
    /**
     * Set only when a fetch completes; reset clears it along with the instance.
     */
    private boolean domainLoaded = false;
    private String domain;

    private DomainFetcher() {
    }

    public static synchronized DomainFetcher getInstance() {
        if (null == instance) {
            instance = new DomainFetcher();
        }
        return instance;
    }

    /**
     * Answered with null when the fetch fails; the next getDomain fetches again.
     */
    public interface DomainCallback
    {
        public void onDomainReceived(String domain);
    }

    /**
     * Overwritten by every getDomain call; a running fetch answers whichever callback was set
     * last.
     */
    private DomainCallback callback;

    public void getDomain(DomainCallback callback)
    {
        this.callback = callback;

        // Fetches only when nothing has loaded and no domain is cached. An empty body still sets
        // domainLoaded on completion, so later calls get "" without fetching again.
        if(!domainLoaded && (domain == null || domain.isEmpty()))
            fetchDomain();
        else
            callback.onDomainReceived(domain);
    }

    /**
     * Dropping the instance means the next getInstance starts with no cached domain at all.
     */
    public void reset(){
        domainLoaded = false;
        instance = null;
    }

    private void fetchDomain()
    {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String locale = "en";
                // getISO3Language gives three-letter codes such as "zho" for Chinese, which
                // contains "zh"; every other language asks for "en".
                if(Locale.getDefault().getISO3Language().contains("zh"))
                {
                    locale = "zh";
                }

                // A new client with default settings is built for every fetch.
                OkHttpClient client = new OkHttpClient.Builder().build();

                HttpUrl url = new HttpUrl.Builder()
                        .scheme("http")
                        .host(ServerConfig.fortuneHost)
                        .port(ServerConfig.fortunePort)
                        .addQueryParameter("lang", locale)
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                try
                {
                    Response response = client.newCall(request).execute();
                    // An error status fails the fetch; a success body is used as the domain as-is.
                    if (!response.isSuccessful())
                        throw new IOException("Domain fetch failed: HTTP " + response.code());
                    // onNext runs before onCompleted, so the domain is stored and delivered before
                    // domainLoaded turns true.
                    subscriber.onNext(response.body().string());
                    subscriber.onCompleted();
                }
                catch (IOException e)
                {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        domainLoaded = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // domain and domainLoaded are left as they were, so the next call fetches
                        // again.
                        callback.onDomainReceived(null);
                    }

                    @Override
                    public void onNext(String s) {
                        domain = s;
                        callback.onDomainReceived(domain);
                    }
                });
    }
}
