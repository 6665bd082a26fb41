/*
 * Handles a GET carrying Host and Port parameters by asking the agent at that address, over HTTPS,
 * to reset its license server, then writes a plain-text UTF-8 body. The host and port are
 * validated first and the agent call comes next. Only an agent reply that is neither empty nor
 * "Failed" goes on to UpdateLocalServerMetadata with a "Remove" action. Every failure sets status
 * 500 and a localized message from the resource bundles. Success leaves the default status and the
 * body "Success".
 */
package com.ibm.rcl.serverAdmin;

import com.ibm.rcl.utilities.ARTUtilities;
import com.ibm.rcl.utilities.AgentCommunication;
import com.ibm.rcl.utilities.GetResourcesFromBundles;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.hc.client5.http.HttpHostConnectException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/serverAdmin/servlets/RemoveServer")
public class RemoveServer extends HttpServlet {
	private static final Logger st_logger = LogManager.getLogger(RemoveServer.class);
	private static final long serialVersionUID = -1070293347484309543L;

	/**
	 * Default constructor.
	 */
	public RemoveServer() {}

	/**
	 * executes the http get request. Asks the agent on the given host and port to reset (remove) the license server.
	 * @param request contains parameters to remove a license server 
	 * @param response contain the servers response
	 */
	@RequestMapping(method = RequestMethod.GET)
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		
		// Stays "Success" unless a branch below replaces it; the finally block writes whatever
		// value it holds last.
		String serverResponse = "Success";
		try {
		    String serverHostname = null;
            // Validation runs before decoding, and any exception from either, including a rejected
            // host, goes to the outer catch and yields ServerRemoveFailed rather than
            // server_not_reachable.
            serverHostname = URLDecoder.decode(ARTUtilities.validateHostName(request.getParameter("Host")), "UTF-8");
            String serverPort = null;
            serverPort = ARTUtilities.validateAgentPort(request.getParameter("Port"));
		    String agentURI = null;
			agentURI = "https://"+serverHostname+":"+serverPort+"/iclagent/art/communication/ResetServer";
			try{
			    
			    String agentResponse = AgentCommunication.getInstance().executeRequest((short)2,agentURI,"");
			    st_logger.trace(agentResponse);
		        // A null or empty reply counts as an unreachable agent, the exact, case-sensitive
		        // text "Failed" as a refused removal, and any other text as success.
		        if(null != agentResponse && !agentResponse.isEmpty()){
                    if(agentResponse.equals("Failed")){
                        response.setStatus(500);
                        serverResponse = GetResourcesFromBundles.GetResource(request.getLocale(), "ServerRemoveFailed");
                    }else{
                        // The port is inserted unquoted, so for Port "7070" the JSON is
                        // {"Host":"lic01","Port":7070}; the update runs on this request thread,
                        // and an exception from it reaches the inner catch-all below as
                        // ServerRemoveFailed.
                        new UpdateLocalServerMetadata("{\"Host\":\"" + serverHostname + "\",\"Port\":" + serverPort + "}", "Remove").run();
                    }
                }else{
                    response.setStatus(500);
                    serverResponse = GetResourcesFromBundles.GetResource(request.getLocale(), "server_not_reachable");
                }
			}catch(URISyntaxException use){
			    st_logger.error(use.getMessage());
                response.setStatus(500);
                serverResponse = GetResourcesFromBundles.GetResource(request.getLocale(), "server_not_reachable");
            }catch(UnknownHostException uhe){
                st_logger.error(uhe.getMessage());
                response.setStatus(500);
                serverResponse = GetResourcesFromBundles.GetResource(request.getLocale(), "server_not_reachable");
            }                
            catch(HttpHostConnectException hhce){
                st_logger.error(hhce.getMessage());
                response.setStatus(500);
                serverResponse = GetResourcesFromBundles.GetResource(request.getLocale(), "server_not_reachable");
            }catch(Exception ex){
                st_logger.error(ex.getMessage());
                response.setStatus(500);
                serverResponse = GetResourcesFromBundles.GetResource(request.getLocale(), "ServerRemoveFailed");
            }
            
		}catch(Exception ex){
		    st_logger.error(ex.getMessage());
		    response.setStatus(500);
		    serverResponse = GetResourcesFromBundles.GetResource(request.getLocale(), "ServerRemoveFailed");
		    // The finally block still runs after this return and writes the failure message.
		    return;
		}finally{
		    // Runs after success and after every caught failure, so the body and content type are
		    // written in both cases.
		    response.setContentType("text/plain");
            response.setCharacterEncoding("UTF-8");
    	    st_logger.trace(serverResponse);
            OutputStream objServletResponseStream = response.getOutputStream();
            byte[] responseBytes = serverResponse.getBytes(StandardCharsets.UTF_8);
            objServletResponseStream.write(responseBytes, 0, responseBytes.length);
            objServletResponseStream.close();
		}			
	}
}
