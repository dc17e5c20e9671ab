/*
 * Opens an HTTP connection and follows 301 or 302 redirects through their Location header,
 * refusing any step from HTTPS to another protocol. It then hands back the final body stream,
 * which the caller must close.
 */
package com.ixdanix.framework.loader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class FileDownloader {
  public static InputStream retrieveFile( String urlPath ) throws Exception {
    URL url = new URL( urlPath );
    
    HttpURLConnection http = (HttpURLConnection)url.openConnection();
    
    // Reading the header fields sends the request.
    Map< String, List< String > > header = http.getHeaderFields();
    
       // Follow redirects until the final location is reached
       while ( isRedirected( header )) {
          urlPath = header.get("Location").get(0);
           URL next = new URL( urlPath );
           if ( "https".equalsIgnoreCase( url.getProtocol() )
               && !"https".equalsIgnoreCase( next.getProtocol() ) ) {
             throw new IOException( "Redirect from HTTPS to " + next.getProtocol() + " is not allowed" );
           }
           url = next;
           http = (HttpURLConnection)url.openConnection();
           header = http.getHeaderFields();
       }
       
    return http.getInputStream();
  }
  
  private static boolean isRedirected(Map<String, List<String>> header) {
    boolean res = false;
    
    // The null key holds the status line; for example "HTTP/1.1 302 Found" contains "302" and
    // counts as a redirect.
    for (String hv : header.get(null)) {
      if (   hv.contains("301") 
          || hv.contains("302") )
      {
        res = true;
        break;
      }
    }
    return res;
  }
}
