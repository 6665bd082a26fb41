/*
 * Exports named graphs of a TDB dataset as separate RDF/XML files under ./XMLS. exec first empties
 * and recreates that directory, then walks the dataset's graph nodes, numbering them from 1. A
 * file name prefix is chosen from substrings of each graph's name, and graphs matching no pattern
 * are only printed.
 */
package tdb;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.core.DatasetGraph;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;

import tdb.cmdline.CmdTDB;

public class tdbdump extends CmdTDB
{
    public static void main(String... argv)
    {
        CmdTDB.init();
        new tdbdump(argv).mainRun() ;
    }

    protected tdbdump(String[] argv)
    {
        super(argv) ;
    }

    @Override
    protected String getSummary()
    {
        return getCommandName()+" : Write N-Quads to stdout" ;
    }

    @Override
    protected void exec()
    {

    	DatasetGraph dsg = super.getDatasetGraphTDB();
        File f = new File("./XMLS");

// Counts every graph node visited, including unwritten ones, so file numbers can have gaps.
int i =0;

        if(f.exists()){ System.out.println("Present, deleting.");
        	// Only entries directly inside are deleted before the directory itself is removed and
        	// recreated.
        	for (File file: f.listFiles()){
        	file.delete();
            }
        	f.delete();
        System.out.println("Deleted");
        	f.mkdir();
      }
        else if (f.mkdir()) {
            System.out.println("Directory is created!");
        } else {
            System.out.println("Failed to create directory!");
        }
        //created the XMLS directory now fill it.

        Iterator<Node> uris = dsg.listGraphNodes();

        while(uris.hasNext()){
        	i++;


        Node n = uris.next();

	// An I/O failure on one graph is printed, and the loop moves on to the next graph.
	try {


		// Zero-pads the counter to eight digits, so the third graph gives 00000003.
		String g= String.format("%08d", i);

		System.out.println(n.toString());
		// The features and licenseServer tests must come before the plain rclagent_resources test,
		// which would otherwise match those graphs first.
		if(n.toString().contains("rclagent_resources")&& n.toString().contains("features")){

			try (FileOutputStream output= new FileOutputStream("./XMLS/000File-features"+g+".xml")) {
				RDFDataMgr.write(output, dsg.getGraph(n), Lang.RDFXML );
			}

		}
		else if(n.toString().contains("rclagent_resources")&& n.toString().contains("licenseServer")){
			try (FileOutputStream output= new FileOutputStream("./XMLS/000File-licenseServer"+g+".xml")) {
				RDFDataMgr.write(output, dsg.getGraph(n), Lang.RDFXML );
			}

		}

		else if( n.toString().contains("rclagent_resources")){
			try (FileOutputStream output= new FileOutputStream("./XMLS/File-"+g+".xml")) {
		RDFDataMgr.write(output, dsg.getGraph(n), Lang.RDFXML );
			}
		}
		else if(n.toString().contains("groupsInfo"))
		{
			System.out.println(n.toString());
			try (FileOutputStream output= new FileOutputStream("./XMLS/000File-groupsInfo"+g+".xml")) {
				RDFDataMgr.write(output, dsg.getGraph(n), Lang.RDFXML );
			}

		}


	} catch (FileNotFoundException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
}
    }
}
