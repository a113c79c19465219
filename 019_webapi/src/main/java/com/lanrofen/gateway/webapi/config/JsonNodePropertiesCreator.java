package com.lanrofen.gateway.webapi.config;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * This class handles parsing a given {@link JsonNode} from a configuration
 * field into a {@link Properties} object to be loaded into config.
 */
public class JsonNodePropertiesCreator {

	/**
	 * @param fieldName
	 * 			the name of the field pulled out of a configuration field
	 * @param jsonNode
	 * 			the {@link JsonNode} which comes from processing the Json of a configuration field
	 * @return the {@link Properties} created from {@link JsonNode}
	 */
	public Properties createPropertiesFrom(String fieldName, JsonNode jsonNode) {
		
		Properties properties = new Properties();
		
		// Null, missing or JSON-null input yields an empty Properties.
		if ((jsonNode != null) &&
			(!jsonNode.isMissingNode()) &&
			(!jsonNode.isNull())) {

			// The top node is read as an object; a scalar or array at the top has no fields and
			// yields nothing.
			processJsonObjectNode(fieldName, jsonNode, properties);
		}

		return properties;
	}
	
	
	private void processJsonObjectNode(String nodePathName, JsonNode jsonNode, Properties properties) {
		Iterator<Map.Entry<String, JsonNode>> fields = jsonNode.fields();
		
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> entry = fields.next();

			// An empty field name avoids a leading dot; "db" with {"pool":{"size":5}} gives
			// "db.pool.size"="5".
			String newNodePathName = nodePathName.isEmpty() ?
										entry.getKey() :
										nodePathName + "." + entry.getKey();

			JsonNode childNode = entry.getValue();
			
			processChildNode(newNodePathName, childNode, properties);
		}
	}


	private void processChildNode(String nodePathName, JsonNode jsonNode, Properties properties) {
		if (jsonNode.isObject()) {
			processJsonObjectNode(nodePathName, jsonNode, properties);
		} else if (jsonNode.isArray()) {
			// Only the first element decides the array kind; an empty array gives "", and one
			// starting with a number, boolean or array adds no entry.
			JsonNode firstChild = jsonNode.get(0);
			
			if ((firstChild == null) || (firstChild.isTextual())) {
				processJsonStringArray(nodePathName, jsonNode, properties);
			} else if (firstChild.isObject()) {
				processJsonObjectArray(nodePathName, jsonNode, properties);
			}
		} else { // for all the other cases, just put value
			// JSON null here is stored as the text "null".
			properties.put(nodePathName, jsonNode.asText());
		}
	}
	
	
	private void processJsonStringArray(String nodePathName, JsonNode jsonNode, Properties properties) {
		String commaSeparatedValues = "";
		
		// ["a","b"] becomes "a,b"; commas inside elements are not escaped.
		for (int i = 0; i < jsonNode.size(); i++) {
			JsonNode childNode = jsonNode.get(i);
			
			if (commaSeparatedValues.isEmpty()) {
				commaSeparatedValues = childNode.asText();
			} else {
				commaSeparatedValues += "," + childNode.asText();
			}
		}
		
		properties.put(nodePathName, commaSeparatedValues);
	}
	
	
	private void processJsonObjectArray(String nodePathName, JsonNode jsonNode, Properties properties) {
		for (int i = 0; i < jsonNode.size(); i++) {
			JsonNode childNode = jsonNode.get(i);
			
			// Element i of "servers" is keyed as "servers[0].host", "servers[1].host" and so on.
			String arrayNodePathName = nodePathName + "[" + i + "]";
			
			processJsonObjectNode(arrayNodePathName, childNode, properties);
		}
	}
}
