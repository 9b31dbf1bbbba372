/*
 * Maps a numeric id to one component factory taken from a Firebase registrar and runs that factory
 * against the given container.
 */
package components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;

public final class ComponentRegistrarFactory implements ComponentFactory {
    /**
     * Fixed at construction; it alone decides which component create builds.
     */
    public final int factoryId;

    public ComponentRegistrarFactory(int i) {
        this.factoryId = i;
    }

    @Override // com.google.firebase.components.ComponentFactory
    public final Object create(ComponentContainer componentContainer) {
        // Ids 0 to 2 pick the first three transport components, 3 to 6 the four executor
        // components and 7 the first installations component; any other id, negatives included,
        // falls to the user-agent publisher. For example, factoryId 5 calls get(2) on the
        // executors registrar's list. Each call builds a new registrar and component list before
        // creating, so nothing is cached between calls.
        switch (this.factoryId) {
            case 0:
                return new TransportRegistrar().getComponents().get(0).getFactory().create(componentContainer);
            case 1:
                return new TransportRegistrar().getComponents().get(1).getFactory().create(componentContainer);
            case 2:
                return new TransportRegistrar().getComponents().get(2).getFactory().create(componentContainer);
            case 3:
                return new ExecutorsRegistrar().getComponents().get(0).getFactory().create(componentContainer);
            case 4:
                return new ExecutorsRegistrar().getComponents().get(1).getFactory().create(componentContainer);
            case 5:
                return new ExecutorsRegistrar().getComponents().get(2).getFactory().create(componentContainer);
            case 6:
                return new ExecutorsRegistrar().getComponents().get(3).getFactory().create(componentContainer);
            case 7:
                return new FirebaseInstallationsRegistrar().getComponents().get(0).getFactory().create(componentContainer);
            default:
                return DefaultUserAgentPublisher.component().getFactory().create(componentContainer);
        }
    }
}
