/*
 * Template for one HTTP load. call creates a connector from the setup, lets the subclass adjust it
 * in prepareConnect, connects, and hands the response to onResponse. Any failure is wrapped in
 * HttpLoaderException. The connector is closed on every path, so a subclass must finish reading
 * the response inside onResponse.
 */
package com.ZallaVio.UnityPlugin.HttpUtility.Core;

import com.ZallaVio.UnityPlugin.HttpUtility.HttpLoaderException;
import com.ZallaVio.UnityPlugin.HttpUtility.HttpLoaderSetup;
import com.ZallaVio.UnityPlugin.HttpUtility.Setup;

import org.apache.http.HttpResponse;

public abstract class HttpLoader<TResult, TReceiver extends HttpContentReceiver> extends HttpLoaderBase<TResult> {

    protected TReceiver receiver;
    protected HttpLoaderSetup setup;

    private HttpConnector connector;

    public HttpLoader(HttpLoaderSetup inSetup) {
        setup = inSetup;
    }

    @Override
    public float progress() {
        // receiver stays null until a subclass assigns it, and progress reads 0 until then.
        return receiver == null ? 0 : receiver.progress();
    }

    @Override
    public boolean isResponsed() {
        return connector != null && connector.isResponsed();
    }

    @Override
    public TResult call() throws Exception {
        // Cleared so isResponsed stays false until this call's connector gets a response.
        connector = null;

        try {
            connector = new HttpConnector(setup);
            prepareConnect(connector);

            HttpResponse response = connector.connect();
            return onResponse(response);
        }
        catch (Exception e) {
            HttpLoaderException wrapper = new HttpLoaderException(e);

            if (Setup.debugMode) {
                wrapper.printStackTrace();
            }
            // Closing and nulling here before the rethrow means the finally block finds null and
            // does not close the client a second time.
            if (connector != null) {
                connector.close();
                connector = null;
            }

            throw wrapper;
        }
        finally {
            if (connector != null) {
                connector.close();
                connector = null;
            }
        }
    }

    protected abstract void prepareConnect(HttpConnector connector) throws Exception;
    protected abstract TResult onResponse(HttpResponse response) throws Exception;

}
