package de.welreren.eoms.input.service;

import java.net.URI;

/** a concrete instance */
public class HashServiceURI extends HashServiceImpl<URI> {}
