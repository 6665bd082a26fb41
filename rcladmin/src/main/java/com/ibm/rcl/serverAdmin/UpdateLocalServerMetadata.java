/*
 * Applies the adding or removing of one license server entry to the JSON list of managed servers
 * under RCLADMIN_HOME, then registers the server in the database when the operation is an add. run
 * reads the whole file into a list, edits that copy and writes the full list back, so each run
 * replaces the file's contents.
 */
package com.ibm.rcl.serverAdmin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.rcl.base.configuration.ARTContextLoaderListener;
import com.ibm.rcl.data.pull.DataPullManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateLocalServerMetadata implements Runnable {
	public UpdateLocalServerMetadata(String jsonServerDetails, String operation) {
		this.jsonServerDetails = jsonServerDetails;
		this.operation = operation;
	}

	@Override
	public void run() {
		try {
			String filePath = System.getProperty("RCLADMIN_HOME") + "/conf/rcladmin/ManagedLicenseServers.json";

			ObjectMapper mapper = ARTContextLoaderListener.getObjectMapper();
			// Reading existing entries
			List<ServerMetaData> listOfServers = null;
			if (Files.exists(Paths.get(filePath))) {
				listOfServers = Arrays.asList(mapper.readValue(Paths
						.get(System.getProperty("RCLADMIN_HOME") + "/conf/rcladmin/ManagedLicenseServers.json").normalize().toFile(),
						ServerMetaData[].class));
				st_logger.trace(Arrays.toString(listOfServers.toArray()));
			}

			// Adding new entry
			ServerMetaData serverAdded = null;
			// Arrays.asList gives a fixed-size list, so the entries are copied into an ArrayList
			// that supports add and remove. With no file yet, the list starts empty.
			ArrayList<ServerMetaData> updatedServerList = new ArrayList<ServerMetaData>();
			if (null != listOfServers) {
				updatedServerList.addAll(listOfServers);
			}
			
			if (operation.equals("Add")) {
				serverAdded = mapper.readValue(jsonServerDetails, ServerMetaData.class);
				updatedServerList.add(serverAdded);
			} else if (operation.equals("Remove")) {
				ServerMetaData serverRemoved = mapper.readValue(jsonServerDetails, ServerMetaData.class);
				Iterator<ServerMetaData> iterator = updatedServerList.iterator();
				while (iterator.hasNext()) {
					ServerMetaData data = iterator.next();
					// The host matches case-insensitively and the port must be equal. Every
					// matching entry is removed, not only the first.
					if (serverRemoved.ServerHost.equalsIgnoreCase(data.ServerHost) && serverRemoved.AgentPort == data.AgentPort) {
						iterator.remove();
					}
				}
			}

			st_logger.trace(Arrays.toString(updatedServerList.toArray()));
			// Update the new collection of server metadata
			if (!Files.exists(Paths.get(filePath))) {
				Files.createFile(Paths
						.get(filePath));
			}
			// Any operation other than Add or Remove still rewrites the file with the entries that
			// were read.
			mapper.writeValue(Paths.get(filePath).normalize().toFile(), updatedServerList);
			
			// Add the entry in database
			if (serverAdded != null) {
				DataPullManager.getInstance().addServerToDatabase(serverAdded.ServerHost, String.valueOf(serverAdded.AgentPort), serverAdded.ServerType);
			}
		} catch (Exception ex) {
			// Any failure, including one from a null operation, is logged and ends the run without
			// being rethrown.
			st_logger.error(ex.getMessage(), ex);
		}
	}

	private String jsonServerDetails = null;
	private String operation = null;
	private static final Logger st_logger = LogManager.getLogger(UpdateLocalServerMetadata.class);
}
