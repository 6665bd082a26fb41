/*
 * Exports named graphs of a TDB dataset as RDF/XML files under ./XMLS, one file per generateXML
 * call. exec, run by the CmdTDB base command, opens the dataset and creates or empties the
 * directory. It also starts the graph-node iterator and records the graph total for migration
 * progress, so generateXML must come after it. Each generateXML call consumes one node and writes
 * its graph if the node name matches a known resource kind. It returns the file name, null for a
 * skipped node, or 'EXIT' once nodes run out.
 */
package com.ibm.rcl.datamigration;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.ibm.rcl.migrationmain.CheckMigrationStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tdb.cmdline.CmdTDB;

public class Tdbdump extends CmdTDB 
{
	private Logger logger = LogManager.getLogger(Tdbdump.class);
	DatasetGraph dsg = null;
	Iterator<Node> it = null;
	/**
	 * Counts every consumed node, skipped ones included, and numbers the output files.
	 */
	int numberOfnodesRead = 0;
	
	
	public Tdbdump(String[] argv)
	{
		super(argv);
	}
	
	@Override
    protected String getSummary()
    {
        return getCommandName() + " : Write N-Quads to stdout";
    }
	
	@Override
    protected void exec()
    {
		logger.trace("Entering the method");
		try
    	{
			dsg = super.getDatasetGraphTDB();
    		File file = new File("./XMLS");
			logger.debug("file path to store generated XML files : "+file.getAbsolutePath());
	        if (!file.exists())
	        {
	            if (file.mkdir()) {
	            	logger.debug("Directory is created!");
	            } else {
	            	logger.debug("Failed to create directory!");
	            }
	        }
	        else
	        {
	        	logger.debug("deleting content of direcoty if directory already exist. ");
	        	// Files left from an earlier run are removed so the directory holds only this
	        	// run's output.
	        	for(File f: file.listFiles())
	        		f.delete();
	        	logger.debug("deletion complete.");
	        }
			it = dsg.listGraphNodes();
			// The progress total is the dataset's size() plus one.
			CheckMigrationStatus.setTotalNoOfGraphs(dsg.size()+1L);
	        logger.debug("graph nodes iterator is created.");
    	}
    	catch(Exception e)
    	{
    		logger.debug("error occured while creating directory or creating graph nodes iterator.");
			logger.error(e.getMessage(), e);
    		e.printStackTrace();
    		logger.trace("Leaving the method");
    		// The cause is kept and the failure escapes the command rather than leaving it
    		// half-prepared with no iterator.
    		throw new IllegalStateException("Failed to prepare XML directory or graph nodes iterator", e);
    	}
		logger.trace("Leaving the method");
    }
	
	public String generateXML() throws FileNotFoundException
	{
		logger.trace("Looking to generate next XML file.");
		FileOutputStream fos = null;
		String fileName = null;
		if(it.hasNext())
		{
			numberOfnodesRead++;
			Node node = it.next();
			try
			{
				// Eight-digit zero padding, e.g. node 12 gives '00000012', keeps names sorting
				// numerically. The '000File-' prefix makes features, license server and group
				// files sort before plain 'File-' files.
				String count = String.format("%08d", numberOfnodesRead);
				// Tests run in order, so an rclagent_resources node naming features or
				// licenseServer never reaches the generic branch; a node matching none of the four
				// is skipped with fileName null.
				if(node.toString().contains("rclagent_resources") && node.toString().contains("features"))
				{
					fileName = "./XMLS/"+"000File-features"+count+".xml";
					fos = new FileOutputStream(fileName);
		            RDFDataMgr.write(fos, dsg.getGraph(node), Lang.RDFXML);
				}
				else if(node.toString().contains("rclagent_resources") && node.toString().contains("licenseServer"))
				{
					fileName = "./XMLS/"+"000File-licenseServer"+count+".xml";
					fos = new FileOutputStream(fileName);
		            RDFDataMgr.write(fos, dsg.getGraph(node), Lang.RDFXML);
				}
				else if(node.toString().contains("rclagent_resources"))
				{
					fileName = "./XMLS/"+"File-"+count+".xml";
					fos = new FileOutputStream(fileName);
		            RDFDataMgr.write(fos, dsg.getGraph(node), Lang.RDFXML);
				}
				else if(node.toString().contains("group_resources") && node.toString().contains("groupsInfo"))
				{
					fileName = "./XMLS/"+"000File-groupsInfo"+count+".xml";
					fos = new FileOutputStream(fileName);
		            RDFDataMgr.write(fos, dsg.getGraph(node), Lang.RDFXML);
				}
			}
			catch(Exception e)
			{
				
				logger.error(e.getMessage(), e);
				logger.error(fileName);
				// Any failure, including from RDFDataMgr, is rethrown as FileNotFoundException
				// with the original cause attached.
				throw (FileNotFoundException) new FileNotFoundException("Failed to write XML file="+fileName).initCause(e);
			}
			finally
			{
				// The stream is closed whether or not writing succeeded; a close failure is only
				// logged.
				try 
				{
					if(fos != null)
						fos.close();
				} catch (IOException e) 
				{
					logger.error("Error while closing generated XML file="+fileName, e);
				}
			}
			logger.trace("Generated XML file="+fileName);
			return fileName;
		}
		logger.debug("No more XMLs. Generation is complete. Returning 'EXIT'");
		return "EXIT";
	}
	
}
