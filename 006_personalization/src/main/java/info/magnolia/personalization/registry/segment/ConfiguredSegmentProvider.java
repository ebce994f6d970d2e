/*
 * Wraps one segment node as a registry entry by mapping the node onto a Segment bean once, at
 * construction. The bean then carries the given identifier, which becomes the registry key and is
 * returned unchanged by getSegment on each call.
 */
package info.magnolia.personalization.registry.segment;

import info.magnolia.jcr.node2bean.Node2BeanException;
import info.magnolia.jcr.node2bean.Node2BeanProcessor;
import info.magnolia.objectfactory.Components;
import info.magnolia.personalization.Segment;
import info.magnolia.registry.RegistrationException;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Provides a Segment from a segment node in the {@code segments} config workspace.
 */
public class ConfiguredSegmentProvider implements SegmentProvider {
    private final Segment segment;

    public ConfiguredSegmentProvider(String identifier, Node configNode) throws Node2BeanException, RepositoryException {
        // The node-to-bean mapping can throw a checked exception; the observing manager catches
        // this and skips the node.
        segment = (Segment) Components.getComponent(Node2BeanProcessor.class).toBean(configNode, Segment.class);
        // Overwrites whatever id the mapping set, so the key always matches the identifier the
        // caller generated.
        segment.setId(identifier);
    }

    @Override
    public String getIdentifier() {
        return segment.getId();
    }

    @Override
    public Segment getSegment() throws RegistrationException {
        return segment;
    }
}
