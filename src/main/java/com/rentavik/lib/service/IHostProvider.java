package com.rentavik.lib.service;

import java.util.List;

/**
 * Hosts a request is tried against: level one first (the primary host at its head), then level
 * two.
 */
public interface IHostProvider {

    List getLevelOneHosts();

    List getLevelTwoHosts();
}
