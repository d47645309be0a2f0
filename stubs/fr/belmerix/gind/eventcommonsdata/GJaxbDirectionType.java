// Stand-in for the framework class GJaxbDirectionType (the monitoring record's data model).
package fr.belmerix.gind.eventcommonsdata;

public enum GJaxbDirectionType {
	IN, OUT, FAULT
}
