/*
 * Sends the requesting session's user list as a download named usersList.txt, then deletes it. The
 * file is found by getUserListFileForThisSession under homePath/Reports/chargebackGroup, named
 * with the session id plus ".txt". It must already exist there; this class only reads it. If no
 * file is found, the response is 500. The file is deleted in the finally block whether or not the
 * copy succeeded, so each file can be downloaded once and a second request for the same session
 * gets 500.
 */
package com.ibm.rcl.reporting.chargeback.util;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Servlet implementation class DownloadUserList
 */
@Controller
@RequestMapping("/reporting/servlets/DownloadUserList")
public class DownloadUserList  extends HttpServlet {
    private static final long 		serialVersionUID = 1L;
    private static final Logger     st_logger = LogManager.getLogger(DownloadUserList.class);
       
    public DownloadUserList() {
        super();
    }

    @RequestMapping(method = RequestMethod.GET)
    protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        try{
            response.setCharacterEncoding("UTF-8");
            // Content type and attachment header make the browser save the body as usersList.txt
            // rather than display it.
            response.setContentType("application/download");
            response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''usersList.txt");
    
            // Null means the directory, session id or file is missing, or lookup failed.
            File userFile = getUserListFileForThisSession(request);
            if(null != userFile){
                FileInputStream fInStream = null;
                OutputStream respOutStream = null;
                try{                    
                    fInStream = new FileInputStream(userFile);
                    // Copies in 1024-byte chunks, writing only the bytes each read returned.
                    byte[] fByteArray = new byte[1024];
                    int iNoOfBytesRead = 0;
                    while((iNoOfBytesRead = fInStream.read(fByteArray)) != -1){
                        // The output stream is opened on the first chunk, so an empty file sends
                        // only the headers.
                        if(null == respOutStream){
                            respOutStream = response.getOutputStream();
                        }
                        respOutStream.write(fByteArray, 0, iNoOfBytesRead);
                        // Flushing each chunk pushes data to the client as it is read.
                        respOutStream.flush();
                    }
                    
                }catch(Exception e){
                    // A read or write failure is only logged; the status is left as is, so the
                    // client may get a partial file.
                    st_logger.error("Error while reading userList file : " + userFile.getAbsolutePath(), e);
                }finally{
                    if(null != fInStream){
                        fInStream.close();
                    }
                    if(null != respOutStream){
                        respOutStream.close();
                    }
                    if(null != userFile){
                        // Deleting here makes the file single-use, even after a failed copy.
                        userFile.delete();
                    }
                }
            }else{
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                st_logger.error("Error : Unable to read the usersList file for this session");
            }
        }catch(Exception e){
            // Outer catch covers errors from header setup and from closing streams in the finally
            // block; these set status 500.
            st_logger.error("Unknown error while sending userList file for download.", e);
            e.printStackTrace();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
    
    /**
     * Builds <homePath>/Reports/chargebackGroup/<sessionId>.txt and returns it only if the
     * directory and the file both exist, otherwise null.
     */
    private File getUserListFileForThisSession(HttpServletRequest request){
        File userListFile = null;
        File chargbackWebDir = new File(ARTUtilities.homePath + File.separator + "Reports" + File.separator + "chargebackGroup");
        try{
            if(!chargbackWebDir.isDirectory()){
                st_logger.error("Chargeback dir does not exist. " + chargbackWebDir.getAbsolutePath());
                return null;
            }                
            // getSession() creates a session when none exists, and a fresh id will have no
            // matching file, so the result is null.
            String userSession = request.getSession().getId();
            if(null == userSession || userSession.isEmpty()){
                return userListFile;
            }
            // The assembled path is passed through ARTUtilities.validateFilePath before the File
            // is built from it.
            userListFile = new File(ARTUtilities.validateFilePath(chargbackWebDir.getAbsolutePath() +
                                                    File.separator + userSession + ".txt"));
            st_logger.debug("User list file for this session: " + userListFile.getAbsolutePath());
            if(userListFile.exists()){
                return userListFile;
            }else{
                st_logger.error("User list file does not exist : " + userListFile.getAbsolutePath());
                return null;
            }                
        }
        catch(Exception e){
            // After a failure this falls through and returns whatever userListFile holds: null if
            // the failure came before it was assigned, otherwise the unchecked File.
            st_logger.error("Error while reading users list file", e);
        }
        return userListFile;
    }
    
}
