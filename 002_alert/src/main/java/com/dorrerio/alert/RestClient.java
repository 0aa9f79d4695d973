/*
 * Sends one HTTP call to a given URL, either as a GET or as a POST with a JSON body. It can do
 * this in two ways. As a Callable, call() hands the request to a token-processing library that is
 * loaded by reflection. The get() and post() methods send the request directly through a
 * RestTemplate and record the response status. The constructor prepares that RestTemplate and the
 * JSON headers once, so every later call on the object reuses them.
 */
package com.dorrerio.alert;

import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.token.dto.CavTokenRequest;
import com.dorrerio.token.interfaces.DorrerioTokenInterface;

import java.security.GeneralSecurityException;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLContext;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class RestClient implements Callable<String> {

    private static final Logger log = LogManager.getLogger(RestClient.class);
    private String api = "";   //api string
    /**
     * Only call() reads this flag, and it treats any value other than 0 as a POST.
     */
    private byte restCall = 0;   //whether call is post - 1| get -0
    /**
     * This is backed by the custom HttpClient when building it succeeds, and by a default
     * RestTemplate otherwise.
     */
    private RestTemplate rest;
    private HttpHeaders headers;
    /**
     * Stays null until get() or post() completes; call() never sets it.
     */
    private HttpStatus status;
    private String jsonBody;  //json string containing the post json body

    public RestClient(String api, byte restCall, String jsonBody) {
        this.api = api;
        this.restCall = restCall;
        this.jsonBody = jsonBody;

        // A GeneralSecurityException here is logged, not thrown, so the object is always
        // constructed and silently falls back to a default RestTemplate.
        CloseableHttpClient httpClient = null;
        try {
            httpClient = givenAcceptingAllCertificates();
        } catch (GeneralSecurityException e) {
            log.error("Error while getting SSL-Certificate ", e);
        }
        if (httpClient != null) {
            HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
            requestFactory.setHttpClient(httpClient);
            this.rest = new RestTemplate(requestFactory);
        }
        else
            this.rest = new RestTemplate();

        this.headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");
        headers.add("Accept", "*/*");
    }

    /**
     * Builds a client that uses the JVM's default SSL context and hostname verifier for https, and
     * plain sockets for http. Each connection is closed after use, because of the
     * single-connection manager and the no-reuse strategy.
     */
    public CloseableHttpClient givenAcceptingAllCertificates() throws GeneralSecurityException {
        SSLContext sslContext = SSLContexts.createDefault();
        SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.getDefaultHostnameVerifier());

        Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
                .register("https", sslsf)
                .register("http", new PlainConnectionSocketFactory())
                .build();
        // The same 300-second value is used for the connect, pool-lease and socket-read timeouts,
        // which is 300 × 1000 = 300000 ms each.
        int REQUEST_TIMEOUT = Integer.parseInt("300");
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(REQUEST_TIMEOUT * 1000)
                .setConnectionRequestTimeout(REQUEST_TIMEOUT * 1000)
                .setSocketTimeout(REQUEST_TIMEOUT * 1000).build();
        BasicHttpClientConnectionManager connectionManager = new BasicHttpClientConnectionManager(socketFactoryRegistry);
        return HttpClients.custom().setSSLSocketFactory(sslsf).setConnectionManager(connectionManager).setDefaultRequestConfig(config)
                .setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE).build();
    }

    @Override
    public String call() throws Exception
    {
        try
        {
            // Both branches build the same request holder and pass the AlertManager/bin folder
            // under the work path to the library; the POST branch also attaches the JSON body.
            Object response = null;
            // If Rest Call is GET Type then process the request process call the getRequest method of token utility jar
            if (restCall == 0)
            {
                CavTokenRequest req = new CavTokenRequest();
                req.setUrl(api);
                // Loading by class name means the library only has to be present at runtime, and a
                // new instance is created on every call.
                DorrerioTokenInterface interfaceObj = (DorrerioTokenInterface)Class.forName("com.dorrerio.token.implementation.ProcessRequest").newInstance();
                response = interfaceObj.processGetRequest(req, CommonUtility.getWorkPath()+"/AlertManager/bin");
                log.debug("response.toString() -- "+response.toString());
                return response.toString();
            }
            // If Rest Call is POST Type then process the request process call the postRequest method of token utility jar
            else
            {
                CavTokenRequest req = new CavTokenRequest();
                req.setUrl(api);
                req.setPayload(jsonBody);
                DorrerioTokenInterface interfaceObj = (DorrerioTokenInterface)Class.forName("com.dorrerio.token.implementation.ProcessRequest").newInstance();
                response = interfaceObj.processPostRequest(req, CommonUtility.getWorkPath()+"/AlertManager/bin");
                log.debug("response.toString() -- "+response.toString());
                return response.toString();
            }
        }
        catch(Exception e)
        {
                // Any failure ends up here, including a missing class, a failed request, or a null
                // response reaching toString, so the caller sees only the null below.
                System.out.println("e === "+e);
        }
        return null;
    }

    /**
     * The GET sends an empty body with the shared JSON headers. A non-2xx status is handled by
     * RestTemplate's default error handling before the status can be stored.
     */
    public String get() {
        HttpEntity<String> entity = new HttpEntity("", headers);
        ResponseEntity<String> responseEntity = rest.exchange(this.api, HttpMethod.GET, entity, String.class);
        log.debug("responseEntity: {} ---", responseEntity.toString());
        this.setStatus(responseEntity.getStatusCode());
        return responseEntity.getBody();
    }

    //Calling a post method of rest api
    public String post() {
        // The POST sends the jsonBody given to the constructor, so one instance always posts the
        // same payload.
        HttpEntity<String> entity = new HttpEntity(this.jsonBody, headers);
        ResponseEntity<String> responseEntity = rest.exchange(this.api, HttpMethod.POST, entity, String.class);
        log.debug("responseEntity: {} ---", responseEntity.toString());
        this.setStatus(responseEntity.getStatusCode());
        return responseEntity.getBody();
    }

    public HttpStatus getStatus() {
        return status;
    }

    public void setStatus(HttpStatus status) {
        this.status = status;
    }
}
