/*
 * Picks a target descriptor for a request from its property map: a "target" ID is looked up first,
 * and otherwise a descriptor is taken round-robin from the named group, or from the "*" group that
 * holds every descriptor. Descriptors come from a TargetDescriptorService and sit in a Model
 * snapshot that run() rebuilds; start() and every entity event trigger that rebuild. Before a
 * choice is returned it is checked against the service, and if the service no longer knows it the
 * model is reloaded and the choice is made once more.
 */
package de.welreren.eoms.input.service.target;

import de.welreren.eoms.input.EntityEvent;
import de.welreren.eoms.input.EntityEventHandler;
import de.welreren.eoms.input.TargetDescriptor;
import de.welreren.eoms.input.TargetDescriptorService;
import de.welreren.eoms.input.TargetSelector;
import de.welreren.eoms.input.exception.EOMSInputException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TargetSelectorImpl implements TargetSelector, EntityEventHandler<EntityEvent<TargetDescriptor>>, Runnable {

  private static Log log = LogFactory.getLog("eoms.input.service.target-selector");

  public static String TARGET_KEY = "target";

  public static String GROUP_KEY = "group";

  /**
   * Serves both as the wildcard value for target and group and as the key of the group that
   * contains every descriptor.
   */
  public static String ANY_VALUE = "*";

  private TargetDescriptorService service;

  private Model model;

  public void start() throws Exception {
    this.run();
    log.info("started");
  }

  public void stop() {
    log.info("stopped");
  }

  public void setTargetDescriptorService(TargetDescriptorService aService) {
    this.service = aService;
  }

  @Override
  public TargetDescriptor getTarget(Map<String, String> aProperties) throws EOMSInputException {
    // A missing key or a null map gives null for both values, which selectDescriptor treats like
    // the wildcard.
    String target = this.getProperty(aProperties, TargetSelectorImpl.TARGET_KEY, null);
    String group = this.getProperty(aProperties, TargetSelectorImpl.GROUP_KEY, null);
    return this.selectDescriptor(target, group);
  }

  private TargetDescriptor selectDescriptor(String aTarget, String aGroup) {
    TargetDescriptor descriptor = null;

    Model m = this.getModel();

    if (aTarget != null && !ANY_VALUE.equals(aTarget)) {
      descriptor = m.getByID(aTarget);
    }

    if (descriptor == null) {
      // Falls back to "*" only when neither a group nor a concrete target was given; e.g. target
      // "a" unknown with no group keeps group null, and getByGroup(null) finds nothing, so null is
      // returned.
      String group = aGroup == null && ((aTarget == null) || ANY_VALUE.equals(aTarget)) ? ANY_VALUE : aGroup;
      descriptor = m.getByGroup(group);
    }

    try {
      // the selected descriptor is no longer known to the service: reload the model and select again
      if (descriptor != null && service.getByID(descriptor.getID()) == null) {
        // run() does not throw, so if the reload fails the old model stays and the repeated
        // selection works on it; a fresh model's group cursors start again at the first
        // descriptor.
        this.run();
        m = this.getModel();
        descriptor = null;

        if (aTarget != null && !ANY_VALUE.equals(aTarget)) {
          descriptor = m.getByID(aTarget);
        }

        if (descriptor == null) {
          String group = aGroup == null && ((aTarget == null) || ANY_VALUE.equals(aTarget)) ? ANY_VALUE : aGroup;
          descriptor = m.getByGroup(group);
        }
      }

      return descriptor;

    } catch (EOMSInputException e) {
      // Service failures reach the caller as an unchecked RuntimeException, not as
      // EOMSInputException.
      throw new RuntimeException(e);
    }
  }

  private synchronized void setModel(Model aModel) {
    this.model = aModel;
  }

  private synchronized Model getModel() {
    // Lazily creates an empty model, so selections made before any successful reload return null
    // instead of failing.
    if (this.model == null) {
      this.model = new Model(null);
    }
    return this.model;
  }

  private String getProperty(Map<String, String> aMap, String aKey, String aDefault) {
    String value = null;
    if (aMap != null) {
      value = aMap.get(aKey);
    }
    return value == null ? aDefault : value;
  }

  @Override
  public void run() {
    try {
      // Failures here are only logged; the model that was in place stays in use.
      this.setModel(new Model(this.service.getAll()));
      log.info("model[" + this.getModel().size() + "] reloaded");
    } catch (Throwable t) {
      // the model it had stays, so selections go on after a failed reload
      log.warn("can not reload model[" + this.getModel().size() + "]: " + t.getMessage());
    }
  }

  @Override
  public void onEntityEvent(EntityEvent<TargetDescriptor> aEvent) {
    // Any event, whatever it carries, reloads the whole model from the service.
    this.run();
  }

  private static class Model {

    private final Map<String, TargetDescriptor> items;

    private final Map<String, Group> groups;

    public Model(List<TargetDescriptor> aList) {
      List<TargetDescriptor> list = aList == null ? Collections.<TargetDescriptor>emptyList() : aList;
      this.items = new HashMap<String, TargetDescriptor>();

      Map<String, List<TargetDescriptor>> map = new HashMap<String, List<TargetDescriptor>>();
      for (TargetDescriptor next : list) {
        // With duplicate IDs the later descriptor wins this map, while both stay in the group
        // lists.
        this.items.put(next.getID(), next);

        String name = next.getGroup();
        if (name != null) {
          List<TargetDescriptor> mapList = map.get(name);
          if (mapList == null) map.put(name, mapList = new ArrayList<TargetDescriptor>());
          mapList.add(next);
        }

        // Every descriptor also joins the "*" group, so one whose own group is "*" ends up in that
        // list twice.
        List<TargetDescriptor> mapList = map.get(TargetSelectorImpl.ANY_VALUE);
        if (mapList == null) map.put(TargetSelectorImpl.ANY_VALUE, mapList = new ArrayList<TargetDescriptor>());
        mapList.add(next);
      }

      this.groups = new HashMap<String, Group>();
      // An empty list yields no groups at all, not even "*", so every group lookup returns null.
      for (Map.Entry<String, List<TargetDescriptor>> entry : map.entrySet()) {
        Group group = new Group(entry.getKey(), entry.getValue());
        this.groups.put(group.name, group);
      }
    }

    public int size() {
      return this.items.size();
    }

    public TargetDescriptor getByID(String aID) {
      return this.items.get(aID);
    }

    public TargetDescriptor getByGroup(String aGroup) {
      Group group = this.groups.get(aGroup);
      return group != null ? group.next() : null;
    }
  }

  private static class Group {

    private final String name;

    private final TargetDescriptor[] items;

    private int idx;

    public Group(String aName, List<TargetDescriptor> aItems) {
      this.name = aName;
      this.items = aItems != null && !aItems.isEmpty() ? aItems.toArray(new TargetDescriptor[aItems.size()]) : new TargetDescriptor[0];
      this.idx = 0;
    }

    // round-robin over the group's descriptors
    public synchronized TargetDescriptor next() {
      if (this.items.length == 0) {
        return null;
      }
      // With 3 items and idx 2, items[2] is returned and idx becomes 3, then wraps to 0.
      TargetDescriptor d = items[idx++];
      idx = idx >= items.length ? 0 : idx;
      return d;
    }
  }

}
