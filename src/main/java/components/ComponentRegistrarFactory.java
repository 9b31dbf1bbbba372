package components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;

/**
 * One class serves several component factories, selected by factoryId.
 */
public final class ComponentRegistrarFactory implements ComponentFactory {
    public final int factoryId;

    public ComponentRegistrarFactory(int i) {
        this.factoryId = i;
    }

    @Override // com.google.firebase.components.ComponentFactory
    public final Object create(ComponentContainer componentContainer) {
        // Ids 0 to 7 pick a specific registrar method; every other id, including negatives, falls
        // to the user-agent publisher.
        switch (this.factoryId) {
            case 0:
                return TransportRegistrar.c(componentContainer);
            case 1:
                return TransportRegistrar.b(componentContainer);
            case 2:
                return TransportRegistrar.a(componentContainer);
            case 3:
                return ExecutorsRegistrar.g(componentContainer);
            case 4:
                return ExecutorsRegistrar.e(componentContainer);
            case 5:
                return ExecutorsRegistrar.a(componentContainer);
            case 6:
                return ExecutorsRegistrar.d(componentContainer);
            case 7:
                return FirebaseInstallationsRegistrar.a(componentContainer);
            default:
                return DefaultUserAgentPublisher.a(componentContainer);
        }
    }
}
